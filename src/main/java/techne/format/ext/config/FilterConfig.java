/*
 * Component config for a filter container that holds child configs in a list, in the order they
 * are added, plus a text and a button CSS class. It declares the Techne.layout.Filter client class
 * through ExtRequire.
 */
package techne.format.ext.config;

import java.util.ArrayList;
import java.util.List;

import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.componente.AbstractAttributes;
import techne.format.ext.pojo.ExtConfig;
import techne.format.ext.pojo.IExtContainer;

@ExtRequire(classes = {"Techne.layout.Filter"})
public class FilterConfig extends AbstractAttributes.ComponenteConfig implements IExtContainer {

    public List<ExtConfig> items = new ArrayList<ExtConfig>();

    public String text;

    public String buttonCls;

    @Override
    public List<ExtConfig> getItems() {
        return this.items;
    }

    @Override
    public void addItem(ExtConfig child) {
        // Appends with no null check, so duplicates and null children are kept.
        items.add(child);
    }
}
