/*
 * Adds field-level settings such as label, name, initial value, change handler and validators on
 * top of the base component and control mapping, for configs that extend ValueControlConfig.
 */
package techne.format.ext.componente;

import techne.control.HyperLink;
import techne.control.LinkMethod;
import techne.control.base.Componente;
import techne.control.base.Controle;
import techne.control.description.Descriptor;
import techne.control2.FileUpload;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.pojo.ExtConfig;

public abstract class AbstractValueControlAttributes extends AbstractAttributes {


	public static class ValueControlConfig extends ControleConfig {

		public String fieldLabel;

		public String labelSeparator;

		public Boolean isValueProvider;

		public String initialValue;

		public String labelCls;

		public String onChanged;

		public String fieldStyle;

		public String validators;
	}
	
	/**
	 * cfg is cast without a check, so every subclass must pass a ValueControlConfig or a
	 * ClassCastException follows.
	 */
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
      super.setupPOJO(extAttributes, componente, cfg);
      this.setupValueControlPOJO(extAttributes, componente, (ValueControlConfig)cfg);
   }
   
   protected Mapper setupValueControlPOJO(
         IExtAttributes extAttributes, Componente componente,
         ValueControlConfig cfg) {
      Mapper m = new Mapper(componente);
      Descriptor descriptor = extAttributes.getDescriptor();
      // The control's caption becomes the label except for link methods, hyperlinks and file
      // uploads; an empty caption is ignored so the property fallback below applies.
      if ((componente instanceof Controle)
            && !(componente instanceof LinkMethod)
            && !(componente instanceof HyperLink)
            && !(componente instanceof FileUpload)) {
         String caption = ((Controle) componente).getCaption(descriptor);
         if (caption != null && caption.length() > 0) {
            cfg.fieldLabel = caption;
         }
      }
      cfg.name = m.getString("field");
      if (cfg.fieldLabel == null) {
         cfg.fieldLabel = m.getString(new String[] {"caption","fieldLabel","id"});
      }
      // Keeps a labelWidth already on the config, such as one set from the layout, as the default;
      // otherwise the default is 100.
      cfg.labelWidth = m.getInteger("labelWidth", cfg.labelWidth != null ? cfg.labelWidth : 100);
      cfg.labelSeparator = m.getString("labelSeparator");
      cfg.initialValue = componente.getInitialValue(descriptor.getComponentes());
      cfg.labelCls = m.getString(new String[] {"captionCssClass","labelCssClass"});
      
      cfg.onChanged = m.getString("onChanged");

      cfg.fieldStyle = m.getString("fieldStyle");
      cfg.validators = m.getString("validators");
      
      // Returns the Mapper so subclasses can read further properties without building another one.
      return m;
   }
   
   
   
}
