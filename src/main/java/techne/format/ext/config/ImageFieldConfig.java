package techne.format.ext.config;

import techne.format.ext.componente.AbstractAttributes;

/**
 * Image of a record: a BLOB column or a URL held in a VARCHAR column. Its script, imagebox.js, is
 * printed on every page, so no ExtRequire is needed.
 */
public class ImageFieldConfig extends AbstractAttributes.ControleConfig {

	public String fieldLabel;

	public ImageFieldConfig() {
		this.xtype = "imagebox";
	}

	public void setFieldLabel(String fieldLabel) {
		this.fieldLabel = fieldLabel;
	}

	public void setName(String name) {
		this.name = name;
	}
}
