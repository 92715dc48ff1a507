/*
 * Converts any of four dropdown component types into a DropDownConfig describing the list fields
 * and which of them supplies the stored value and the shown text. setupDropDownPOJO reads flags
 * and sizes through a Mapper, builds the FieldConfig array from the component's list info, then
 * resolves valueField and displayField in two passes: explicit properties or field positions
 * first, the list's field names as fallback. Requesting an all or null option switches the chosen
 * value and display fields to the auto type. Follow keys and references both come from the
 * component's client references.
 */
package techne.format.ext.componente;

import techne.StrLib;
import techne.ValueList;
import techne.control.DropDown;
import techne.control.DropDownObject;
import techne.control.DropDownSelect;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IListInfo;
import techne.format.ext.IExtAttributes;
import techne.format.ext.Mapper;
import techne.format.ext.annotations.ExtRequire;
import techne.format.ext.config.common.FieldConfig;
import techne.format.ext.config.util.FollowConfigUtil;
import techne.format.ext.pojo.ExtConfig;

public class DropDownAttributes extends AbstractValueControlAttributes {

	/**
	 * Representa o que será convertido em JSON
	 */
	@ExtRequire(classes = "Techne.field.DropDown")
	public static class DropDownConfig extends ValueControlConfig {

		public Boolean forceSelection;
		public boolean allowBlank;
		public Integer maxLength;
		public Integer minWidth;

		public String displayField;
		public String valueField;
		public FieldConfig[] fields;
	}

	@Override
	public boolean canMap(IExtAttributes extAttributes, Componente componente) {
		return componente instanceof DropDown
			|| componente instanceof techne.control2.DropDown
			|| componente instanceof DropDownSelect
			|| componente instanceof DropDownObject;
	}

	@Override
	public DropDownConfig createPOJO(IExtAttributes extAttributes, Componente componente) {
		DropDownConfig config = new DropDownConfig();
		setupPOJO(extAttributes, componente, config);
		return config;
	}

	@Override
	protected void setupPOJO(IExtAttributes extAttributes, Componente componente, ExtConfig config) {
		super.setupPOJO(extAttributes, componente, config);
		setupDropDownPOJO(extAttributes, componente, (DropDownConfig)config);
	}

	/**
	 * Extrai forceSelection, required e tamanhos, e define os campos de valor
	 * e de exibição a partir da lista do componente.
	 */
	protected void setupDropDownPOJO(IExtAttributes extAttributes, Componente componente, DropDownConfig config) {
		config.xtype = "drop";
		Mapper fieldValueExtractor = new Mapper(componente);
		config.forceSelection = fieldValueExtractor.getBoolean("forceSelection");
		// allowBlank is the inverse of required, which is read with false as the second argument.
		config.allowBlank = !fieldValueExtractor.getBoolean("required", false);
		config.maxLength = fieldValueExtractor.getInteger("maxLength");
		config.minWidth = fieldValueExtractor.getInteger("minListWidth");

		Descriptor descriptor = extAttributes.getDescriptor();

		// The cast to IListInfo requires each accepted component type to implement it; the same
		// list info supplies fieldNames below.
		config.fields = FieldConfig.getFieldConfigsArray((IListInfo) componente, descriptor);
		config.valueField = getValueField(componente, config);
		config.displayField = getDisplayField(componente, config);

		String[] fieldNames = ((IListInfo) componente).getListInfo(descriptor).getFieldNames(descriptor);

		// campo de exibição usado quando nenhum outro campo diferente do valor é encontrado
		String alternateDisplayProperty = "_aux_";

		// If neither valueProperty nor any FieldConfig gave a value field, the first list field
		// name is used; an empty name list leaves it unset.
		if (StrLib.isEmpty(config.valueField) && fieldNames.length > 0) {
			config.valueField = fieldNames[0];
		}

		// Picks the first field name differing from valueField as the display fallback, e.g. names
		// [code, name] with valueField code give name; with fewer than two names the fallback
		// stays _aux_.
		if (!StrLib.isEmpty(config.valueField) && fieldNames.length >= 2) {
			for (int fieldIndex = 0; fieldIndex < fieldNames.length; fieldIndex++) {
				if (!config.valueField.equals(fieldNames[fieldIndex])) {
					alternateDisplayProperty = fieldNames[fieldIndex];
					break;
				}
			}
		}

		// An empty display field, or one equal to the value field, takes the fallback; with only
		// [code], both an empty display field and display field code become _aux_.
		if (StrLib.isEmpty(config.displayField) || config.displayField.equals(config.valueField)) {
			config.displayField = alternateDisplayProperty;
		}

		config.dataType = fieldValueExtractor.getDataType("dataType");

		boolean addAllOption = fieldValueExtractor.getBoolean("addAllOption", false);
		boolean addNullOption = fieldValueExtractor.getBoolean("addNullOption", false);
		// Either option marks both the value and the display FieldConfig as auto type.
		if (addAllOption) {
			setTypeAutoForValueField(config);
			setTypeAutoForDisplayField(config);
		} else if (addNullOption) {
			setTypeAutoForValueField(config);
			setTypeAutoForDisplayField(config);
		}
	}

	/**
	 * Resolution order: the valueProperty component property, then the first FieldConfig's name,
	 * else null.
	 */
	protected String getValueField(Componente componente, DropDownConfig config) {
		String value = new Mapper(componente).getString("valueProperty");

		if (!StrLib.isEmpty(value)) {
			return value;
		}

		if (config.fields != null && config.fields.length >= 1) {
			return config.fields[0].getName();
		}

		return null;
	}

	/**
	 * Same order as getValueField, but using displayProperty and the second FieldConfig.
	 */
	protected String getDisplayField(Componente componente, DropDownConfig config) {
		String display = new Mapper(componente).getString("displayProperty");

		if (!StrLib.isEmpty(display)) {
			return display;
		}

		if (config.fields != null && config.fields.length >= 2) {
			return config.fields[1].getName();
		}

		return null;
	}

	/**
	 * With a value field set, the last FieldConfig whose name equals it is chosen, and none if
	 * nothing matches; with no value field, the first FieldConfig is used.
	 */
	protected void setTypeAutoForValueField(DropDownConfig config) {
		FieldConfig selectedField = null;
		if (config.valueField != null) {
			for (FieldConfig eachField : config.fields) {
				if (eachField.getName().equals(config.valueField)) {
					selectedField = eachField;
				}
			}
		} else if (config.fields != null && config.fields.length > 0) {
			selectedField = config.fields[0];
		}

		if (selectedField != null) {
			selectedField.setTypeAsAuto();
		}
	}

	/**
	 * Mirrors setTypeAutoForValueField for displayField, falling back to the second FieldConfig.
	 */
	protected void setTypeAutoForDisplayField(DropDownConfig config) {
		FieldConfig selectedField = null;
		if (config.displayField != null) {
			for (FieldConfig eachField : config.fields) {
				if (eachField.getName().equals(config.displayField)) {
					selectedField = eachField;
				}
			}
		} else if (config.fields != null && config.fields.length > 1) {
			selectedField = config.fields[1];
		}

		if (selectedField != null) {
			selectedField.setTypeAsAuto();
		}
	}

	@Override
	protected String[] getFollowKeys(IExtAttributes extAttributes, IClientReferenceable componente) {
		// Only the count of follow references reaches FollowConfigUtil, so the keys do not depend
		// on the reference text.
		String[] follow = ValueList.getFollow(componente.getClientReferences(extAttributes.getDescriptor()));
		return FollowConfigUtil.createKeys(follow.length);
	}

	@Override
	protected String[] getFollowReferences(IExtAttributes extAttributes, IClientReferenceable componente) {
		return ValueList.getFollow(componente.getClientReferences(extAttributes.getDescriptor()));
	}
}
