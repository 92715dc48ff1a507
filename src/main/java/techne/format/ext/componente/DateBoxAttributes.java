/*
 * Converts a DateBox component into a DateBoxConfig, choosing between a day-level datebox widget
 * and a month-level monthbox widget. setupPOJO lets the value-control superclass fill the shared
 * fields, including initialValue, before setupDateBoxPOJO adjusts that value and picks the xtype
 * and date format.
 */
package techne.format.ext.componente;

import java.text.SimpleDateFormat;
import java.util.Date;

import techne.control.DateBox;
import techne.control.base.Componente;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.pojo.ExtConfig;

public class DateBoxAttributes extends AbstractValueControlAttributes {

	/**
	 * Representa o que será convertido em JSON
	 */
	@ExtRequire(classes = {"Techne.field.DateBox", "Techne.field.MonthBox"})
	public static class DateBoxConfig extends ValueControlConfig {

		public String dateFormat;
	}

	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		return componente instanceof DateBox;
	}

	@Override
	public ExtConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
		final DateBoxConfig cfg = new DateBoxConfig();
		setupPOJO(extAttributes, componente, cfg);
		return cfg;
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig cfg) {
		super.setupPOJO(extAttributes, componente, cfg);
		setupDateBoxPOJO(extAttributes, componente, (DateBoxConfig) cfg);
	}

	protected void setupDateBoxPOJO(IExtAttributes extAttributes, Componente componente, DateBoxConfig cfg) {
		Mapper m = new Mapper(componente);

		// An initial value of {h}, in any letter case, is replaced by the current date formatted
		// as day/month/four-digit year in the JVM default time zone.
		if ("{h}".equalsIgnoreCase(cfg.initialValue)) {
			cfg.initialValue = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		}

		// Comparing through Boolean.valueOf(true).equals keeps a null result from being unboxed;
		// null and false both lead to the datebox branch with the component's own dateFormat.
		if (Boolean.valueOf(true).equals(m.getBoolean("hideDay"))) {
			cfg.xtype = "monthbox";
			cfg.dateFormat = "m/Y";
		} else {
			cfg.xtype = "datebox";
			cfg.dateFormat = m.getString("dateFormat");
		}
	}
}
