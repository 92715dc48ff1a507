/*
 * Maps both CheckBox control classes to a tcheckbox config, optionally moving the label beside the
 * box.
 */
package techne.format.ext.componente;

import techne.control.CheckBox;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class CheckBoxAttributes extends AbstractValueControlAttributes {
   
   @ExtRequire( classes = {"Techne.field.CheckBox"} )
   public static class CheckBoxConfig extends ValueControlConfig {

      public String boxLabel;
      
      
   }
   

   @Override
   public boolean canMap(IExtAttributes extAttributes, Componente componente) {
      return (componente instanceof CheckBox)
            || (componente instanceof techne.control2.CheckBox);
   }

   @Override
   public ExtConfig createPOJO(IExtAttributes extAttributes,
         Componente componente) {
      CheckBoxConfig cfg = new CheckBoxConfig();
      this.setupPOJO(extAttributes, componente, cfg);
      return cfg;
   }

   @Override
   protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
      super.setupPOJO(extAttributes, componente, cfg);
      this.setupCheckBoxPOJO(extAttributes,componente, (CheckBoxConfig)cfg );
   }
   
   protected void setupCheckBoxPOJO(IExtAttributes extAttributes, Componente componente, CheckBoxConfig cfg) {
      Mapper m = new Mapper(componente);
      cfg.xtype = "tcheckbox";
      // Runs after the value-control stage has filled fieldLabel. A labelPosition of right, in any
      // letter case, moves that label to boxLabel and clears fieldLabel, so a caption Active shows
      // beside the box with no field label.
      if ("right".equalsIgnoreCase(m.getString("labelPosition"))) {
         cfg.boxLabel = cfg.fieldLabel;
         cfg.fieldLabel = null;
      }
   }

}
