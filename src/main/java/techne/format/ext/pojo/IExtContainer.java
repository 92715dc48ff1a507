/*
 * Contract for configs that accept child configs one at a time and expose them as a list.
 */
package techne.format.ext.pojo;

import java.util.List;

public interface IExtContainer {

	public void addItem(ExtConfig child);

	public List<ExtConfig> getItems();

}
