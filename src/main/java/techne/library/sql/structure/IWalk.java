/*
 * Callback passed to walk; exec receives each element visited.
 */
package techne.library.sql.structure;

public interface IWalk {

	public void exec(IElement element);

}
