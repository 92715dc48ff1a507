/*
 * Describes one data column for the Ext client: its name, its client data type and the size limits
 * derived from a column type description. getFieldConfigsArray asks the control for list info
 * about a descriptor and builds one FieldConfig per field name through the type-mapping
 * constructor. It pads a single-field result with an untyped auxiliary entry. The constructor maps
 * the SQL type through toExtType, then copies precision as maxLength for text, or precision and
 * scale for numbers. Unsupported SQL types throw UnsupportedOperationException.
 */
package techne.format.ext.config.common;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import techne.control.description.Descriptor;
import techne.control.impl.IListInfo;
import techne.control.impl.ListInfo;
import techne.data.description.ITypeDescription;
import techne.format.ext.IExtAttributes;

public class FieldConfig {

	/**
	 * Name of the padding field added when a list has exactly one field.
	 */
	public static final String UNNAMED_COLUMN_PROPERTY_NAME = "_aux_";
	/**
	 * The string value is used both to detect text columns and, through EXT_TYPE_AUTO, as the
	 * final type. INT and FLOAT share the number value, so they cannot be told apart after
	 * mapping.
	 */
	private static final IExtAttributes.DataTypeEnum EXT_TYPE_STRING = IExtAttributes.DataTypeEnum.string;
	private static final IExtAttributes.DataTypeEnum EXT_TYPE_INT = IExtAttributes.DataTypeEnum.number;
	private static final IExtAttributes.DataTypeEnum EXT_TYPE_FLOAT = IExtAttributes.DataTypeEnum.number;
	private static final IExtAttributes.DataTypeEnum EXT_TYPE_DATE = IExtAttributes.DataTypeEnum.date;
	private static final IExtAttributes.DataTypeEnum EXT_TYPE_AUTO = IExtAttributes.DataTypeEnum.string;

	private String name;
	private IExtAttributes.DataTypeEnum type;
	private String label;
	private Integer precision;
	private Integer scale;
	private Integer maxLength;
	private Integer width;

	/*
	 * Retorna um vetor de FieldConfig, a partir de um controle e um descriptor
	 */
	public static FieldConfig[] getFieldConfigsArray(IListInfo control, Descriptor descriptor) {
		ListInfo listInfo = control.getListInfo(descriptor);
		String[] fieldNames = listInfo.getFieldNames(descriptor);

		List<FieldConfig> fieldConfigList = new ArrayList<FieldConfig>();
		ITypeDescription ctype;
		String name;
		for (int ii = 0; ii < fieldNames.length; ii++) {
			name = fieldNames[ii];
			ctype = null;
			// A null name is replaced by its index and gets no type, so the field ends up typed
			// auto with no size limits.
			if (name == null) {
				name = Integer.toString(ii);
			} else {
				ctype = listInfo.getType(name, descriptor);
			}
			fieldConfigList.add(new FieldConfig(name, ctype));
		}

		/*
		 * com um único campo, adiciona um campo auxiliar sem tipo
		 */
		if (fieldConfigList.size() == 1) {
			// The cast selects the ITypeDescription constructor, where toExtType(null) yields null
			// and the type falls back to auto. For example, fields [cod] become [cod, _aux_].
			fieldConfigList.add(new FieldConfig(UNNAMED_COLUMN_PROPERTY_NAME, (ITypeDescription) null));
		}

		return fieldConfigList.toArray(new FieldConfig[] {});
	}

	/*
	 * Os consturtores abaixo criam as informações de mapeamento referentes à um
	 * campo a partir de uma definição de coluna do CodeI.
	 */
	public FieldConfig(String name, ITypeDescription ctype) {
		this.name = name;
		// toExtType returns null only for a null ctype; in that case both branches below are
		// skipped, so ctype is never dereferenced.
		this.type = toExtType(ctype);
		if (EXT_TYPE_STRING.equals(this.type)) {
			// Text columns store their precision as maxLength. EXT_TYPE_AUTO holds the same enum
			// value as EXT_TYPE_STRING, so the reassignment below leaves the type unchanged.
			this.maxLength = ctype.getPrecision();
			this.type = EXT_TYPE_AUTO;
		} else if (EXT_TYPE_INT.equals(this.type) || EXT_TYPE_FLOAT.equals(this.type)) {
			// For example, NUMERIC with precision 10 and scale 2 gives type number, precision 10
			// and scale 2.
			this.precision = ctype.getPrecision();
			this.scale = ctype.getScale();
		}
		// Reached with a null type only when ctype was null.
		if (this.type == null) {
			this.type = EXT_TYPE_AUTO;
		}
	}

	public FieldConfig(String name, IExtAttributes.DataTypeEnum type) {
		// The type argument is not read; every instance built here is typed auto with no size
		// limits.
		this.name = name;
		this.type = EXT_TYPE_AUTO;
	}

	/*
	 * Setters e Getters
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IExtAttributes.DataTypeEnum getType() {
		return type;
	}

	public void setType(IExtAttributes.DataTypeEnum type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public Integer getScale() {
		return scale;
	}

	public void setScale(Integer scale) {
		this.scale = scale;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	/*
	 * mapea tipos de campos CodeI -> ExtJs
	 */
	private IExtAttributes.DataTypeEnum toExtType(ITypeDescription ctype) {
		if (ctype == null) {
			return null;
		}

		int dataType = ctype.getType();
		if (dataType == Types.NUMERIC || dataType == Types.DECIMAL || dataType == Types.BIGINT
				|| dataType == Types.INTEGER) {
			// Scale 0 yields the integer constant and any other scale the float one. Both hold the
			// number value, so INTEGER with scale 0 and DECIMAL with scale 2 both map to number.
			if (ctype.getScale() == 0) {
				return EXT_TYPE_INT;
			} else {
				return EXT_TYPE_FLOAT;
			}

		} else if (dataType == Types.TIMESTAMP) {
			return EXT_TYPE_DATE;

		} else if (dataType == Types.VARCHAR || dataType == Types.BLOB || dataType == Types.LONGVARBINARY
				|| dataType == Types.CLOB) {
			return EXT_TYPE_STRING;
		} else {
			// Any other SQL type, such as CHAR or DATE, aborts the whole getFieldConfigsArray
			// call.
			throw new UnsupportedOperationException(String.format("Datype [%s] não suportado", dataType));
		}
	}

	@Override
	public String toString() {
		// Emits only the non-null attributes after the name, for example FieldConfig: { name:
		// 'cod', type: 'number', precision: 10, scale: 0 }.
		StringBuilder sb = new StringBuilder();
		sb.append("FieldConfig: { ");
		sb.append("name: '" + this.name + "'");
		if (this.type != null) {
			sb.append(", type: '" + this.type + "'");
		}
		if (this.label != null) {
			sb.append(", label: '" + this.label + "'");
		}
		if (this.precision != null) {
			sb.append(", precision: " + this.precision);
		}
		if (this.scale != null) {
			sb.append(", scale: " + this.scale);
		}
		if (this.maxLength != null) {
			sb.append(", maxLength: " + this.maxLength);
		}
		if (this.width != null) {
			sb.append(", width: " + this.width);
		}
		sb.append(" }");
		return sb.toString();
	}

	public void setTypeAsAuto(){
		// Overwrites the mapped type while keeping any precision, scale or maxLength already set.
		this.type = EXT_TYPE_AUTO;
	}



}
