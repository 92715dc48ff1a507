/*
 * Maps ActionButton components to an actionbutton config, taking the text from the caption and
 * onCommit from onClick.
 */
package techne.format.ext.componente;

import techne.control.base.Componente;
import techne.control2.ActionButton;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class ActionButtonAttributes extends AbstractAttributes {

   /**
    * Extends ComponenteConfig rather than ControleConfig, so the control stage of the base setup
    * does not run for buttons.
    */
   @ExtRequire( classes = {"Techne.form.ActionButton"} )
   public static class ActionButtonConfig extends ComponenteConfig {
      
      public String text;
      public String onCommit;

   }
   

   @Override
   public boolean canMap(IExtAttributes extAttributes, Componente componente) {
      return componente instanceof ActionButton;
   }

   @Override
   public ExtConfig createPOJO(IExtAttributes extAttributes,
         Componente componente) {
      ActionButtonConfig cfg = new ActionButtonConfig();
      this.setupPOJO(extAttributes, componente, cfg);
      return cfg;
   }

   @Override
   protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
      super.setupPOJO(extAttributes, componente, cfg);
      // Runs after the base setup, so the values written here replace any the base set for the
      // same fields.
      this.setupActionButtonlPOJO(extAttributes, (ActionButton)componente, (ActionButtonConfig)cfg);
   }
   
   protected void setupActionButtonlPOJO(IExtAttributes extAttributes, ActionButton panel, ActionButtonConfig cfg) {
      Mapper m = new Mapper(panel);
      cfg.xtype = "actionbutton";
      cfg.width = m.getInteger("width");
      cfg.height = m.getInteger("height");
      cfg.text = m.getString("caption");
      // The onClick property is exposed to the client under the name onCommit.
      cfg.onCommit = m.getString("onClick");
   }

}
