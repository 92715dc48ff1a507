/*
 * Maps Block components to a BlockConfig built from the component name alone.
 */
package techne.format.ext.componente;

import techne.control.Block;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.IExtComponentAttributes;
import techne.format.ext.config.BlockConfig;
import techne.format.ext.pojo.ExtConfig;

public class BlockAttributes implements IExtComponentAttributes {

   @Override
   public boolean canMap(IExtAttributes extAttributes, Componente componente) {
      return componente instanceof Block;
   }

   @Override
   public ExtConfig createPOJO(IExtAttributes extAttributes,
         Componente componente) {
      // No base setup runs here, so layout, properties and follow entries are not applied to
      // blocks.
      return new BlockConfig(componente.getNome());
   }

}
