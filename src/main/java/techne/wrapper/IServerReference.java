/*
 * Reference whose value is fetched on the server when getValue is called.
 */
package techne.wrapper;

public interface IServerReference extends IReference {
	
	public Object getValue();
	
}
