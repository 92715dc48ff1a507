package techne.format.ext;

import techne.control.base.Componente;
import techne.format.ext.pojo.ExtConfig;

/**
 * All classes that implement this interface can be set to map a component to a
 * ExtJS layout
 */
public interface IExtComponentAttributes {

    /**
     * Returns whether this implementation handles the given component.
     */
    boolean canMap(IExtAttributes attributes, Componente componente);

    ExtConfig createPOJO(IExtAttributes attributes, Componente componente);
}
