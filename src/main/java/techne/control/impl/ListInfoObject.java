/*
 * Variant of ListInfo for lists filled from objects instead of SQL. Client references come from
 * the fillMethodParams property, or methodParams when that is absent, and are parsed again on each
 * call. Field metadata is built from valueProperty and displayProperty and cached in a field of
 * its own. When pojoClassName is set, column types come from that class description; otherwise
 * only the first column gets a type, built from the dataType, precision and scale properties.
 */
package techne.control.impl;

import java.sql.Types;
import java.util.List;

import techne.DataLib;
import techne.ValueList;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.data.description.ClassDescription;
import techne.data.description.IColumnDescription;
import techne.data.description.ITypeDescription;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.WrapLib;

public class ListInfoObject extends ListInfo {

	public ListInfoObject(Componente componente) {
		// Passes false for useSqlFrom.
		super(componente, false);
	}

	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		String propFillMethodParams = getComponente().getPropriedade("fillMethodParams");
		if (propFillMethodParams == null) propFillMethodParams = getComponente().getPropriedade("methodParams");
		if (propFillMethodParams == null) propFillMethodParams = "";
		// false: optional parameters are not allowed here, unlike ExecMethod's list.
		ExpressionTerminal[] paramTokens = ValueList.parseToEnd(propFillMethodParams, false);
		// A syntax error raises a RuntimeException with no message.
		if (paramTokens == null) throw new RuntimeException();
		List<IReference> fillMethodParams = WrapLib.wrapAll(paramTokens, getComponente(), descriptor).getReferences();
		return ValueList.getClientReferences(fillMethodParams);
	}
	
	/**
	 * pojoClassName names a table of the application description, which is cast to
	 * ClassDescription.
	 */
	private ClassDescription getClassDescription(Descriptor descriptor) {
		// throws IllegalStateException se pojoClassName não estiver definida
		String pojoClassName = getComponente().getPropriedade("pojoClassName");
		if (pojoClassName == null) throw new IllegalStateException("Propriedade 'pojoClassName' não informada");
		return (ClassDescription)getComponente().getApplicationDescription(descriptor).getTable(pojoClassName);
	}

	@Override
	public ITypeDescription getValueType(Descriptor descriptor) {
		// throws IllegalStateException se valueProperty não estiver definida 
		String valueProperty = getComponente().getPropriedade("valueProperty");
		if (valueProperty == null) throw new IllegalStateException("Propriedade 'valueProperty' não informada");
		IColumnDescription columnDescription = getClassDescription(descriptor).getColumn(valueProperty);
		return columnDescription.getType();
	}
	
	/**
	 * A cache separate from the superclass's own metaData.
	 */
	private Object[] metaData = null;

	@Override
	protected Object[] getMetaData(Descriptor descriptor) {
		if (metaData == null) {
			String valueProperty = getComponente().getPropriedade("valueProperty");
			String displayProperty = getComponente().getPropriedade("displayProperty");
			String[] columnNames;
			// One column when there is no display property or it equals the value: value "id" with
			// no display gives ["id"].
			if (displayProperty == null || displayProperty.equals(valueProperty)) {
				columnNames = new String[] {valueProperty};
			} else {
				// Swaps the indices, so value "1" with display "0" yields the columns ["0","1"].
				if ("1".equals(valueProperty) && "0".equals(displayProperty)) {
					// Inverte os índices: valor na coluna 0 e exibição na coluna 1
					valueProperty = "0";
					displayProperty = "1";
				}
				columnNames = new String[] {valueProperty, displayProperty};
			}
			ITypeDescription[] types = new ITypeDescription[columnNames.length];
			for (int i = 0 ; i < columnNames.length; i++) {
				// With a pojo class each column is typed from it; an IllegalStateException leaves
				// that type null.
				if (getComponente().getPropriedade("pojoClassName") != null)  {
					try {
						IColumnDescription columnDescription = getClassDescription(descriptor).getColumn(columnNames[i]);
						types[i] = columnDescription.getType();
					} catch (IllegalStateException e) {
						types[i] = null;
					}
				} else if (i == 0) {
					// A propriedade valueProperty especifica um campo de uma
					// query
					String dataType = getComponente().getPropriedade("dataType");
					final int type = DataLib.toSqlType(dataType);
					final int precision = getComponente().getPropriedadeInt("precision", 0);
					final int scale = getComponente().getPropriedadeInt("scale", 0);
					// Negative precision or scale is rejected only for NUMERIC; both default to 0.
					if (type == Types.NUMERIC && (precision < 0 || scale < 0)) { // PRECISION e SCALE não podem ser negativos
				    	throw new IllegalStateException("PRECISION e SCALE devem ser maior que zero.");
				    }
					// A fixed type description built from the values read above.
					types[i] = new ITypeDescription() {
						@Override
						public int getType() {
							return type;
						}
						@Override
						public int getPrecision() {
							return precision;
						}
						@Override
						public int getScale() {
							return scale;
						}
					};
				}
			}
			// Same layout as the superclass: names at index 0, types at index 1.
			metaData = new Object[] {columnNames, types};
		}
		return metaData;
	}

}
