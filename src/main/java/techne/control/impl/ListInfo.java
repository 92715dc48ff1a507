/*
 * Describes the list a value control draws its options from: field names, field types, the bound
 * value type and the where-clause client references. Metadata is built lazily in getMetaData and
 * cached as a two-element array of names and types. Its source is picked from the sqlSelect
 * property: a pipe-separated paired list, a select for drop-down controls, or a data table
 * otherwise. A flag turns recursive metadata builds into an exception. Client references come from
 * an SqlWhereParser created on each call, and debugPrint dumps all of these values.
 */
package techne.control.impl;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Map;

import techne.ArrayLib;
import techne.StrLib;
import techne.control.DropDownSelect;
import techne.control.base.Componente;
import techne.control.description.Descriptor;
import techne.control2.editorGridField.DropDownSelectField;
import techne.data.SqlWhereParser;
import techne.data.description.ITypeDescription;
import techne.wrapper.IClientReference;

public class ListInfo implements IClientReferenceable {
	
	private Componente componente;
	private ValueControl valueControl;
	/**
	 * Passed to MetaData.fromDataTable when metadata comes from a data table.
	 */
	private boolean useSqlFrom;

	protected Componente getComponente() {
		return componente;
	}

	public ListInfo(Componente componente, boolean useSqlFrom) {
		// Only IValueControl components are accepted; others get an IllegalArgumentException with
		// no message.
		if (!(componente instanceof IValueControl)) throw new IllegalArgumentException();
		this.componente = componente;
		this.valueControl = ((IValueControl)componente).getValueControl();
		this.useSqlFrom = useSqlFrom;
	}
	
	/**
	 * A null column name yields the value control's own type; otherwise the type is looked up by
	 * name in the cached metadata.
	 */
	public ITypeDescription getType(String columnName, Descriptor descriptor) {
		if (columnName == null) {
			return valueControl.getType(descriptor);
		}
		Object[] metaData = getMetaData(descriptor);
		int pos = ArrayLib.find(columnName, (String[])metaData[0], true);
		return ((ITypeDescription[])metaData[1])[pos];
	}
	
	public boolean isPairedList() {
		// Exemplos de sintaxe:
		// *Sql Select*: select id, nome from pessoa order by 2
		// *Paired List*: 1|Sim|2|Não|3|Talvez
		String sqlSelect = componente.getPropriedade("sqlSelect");
		// Case-insensitive and ignores leading whitespace: "select id, nome from pessoa" gives
		// false, "1|Sim|2|Não" gives true, an absent property gives false.
		return sqlSelect != null && !sqlSelect.toUpperCase().trim().startsWith("SELECT");
	}
	
	/**
	 * Requires sqlSelect to be present, as isPairedList checks.
	 */
	public String getPairedList() {
		// Exemplos de sintaxe:
		// *Paired List*: 1|Sim|2|Não|3|Talvez
		String sqlSelect = componente.getPropriedade("sqlSelect");
		if (sqlSelect.endsWith("|")) sqlSelect = sqlSelect.substring(0, sqlSelect.length()-1);
		StringBuilder pairs = new StringBuilder();
		String[] tokens = sqlSelect.split("\\|");
		// Takes tokens two at a time, so it expects an even count: "1|Sim|2|Não" splits into four
		// tokens and yields [[1,Sim],[2,Não]] with each token quoted by StrLib.quoteString.
		for (int i = 0 ; i < tokens.length ; i += 2) {
			if (i > 0) pairs.append(",");
			pairs.append("[" + StrLib.quoteString(tokens[i], true) + "," + StrLib.quoteString(tokens[i + 1], true) + "]");
		}
		return "[" + pairs.toString() + "]";
	}
	
	/**
	 * Cached once built: index 0 holds String[] field names, index 1 the ITypeDescription[] types
	 * in the same order.
	 */
	private Object[] metaData = null;

	private boolean initingMetaData = false;
	
	protected Object[] getMetaData(Descriptor descriptor) {
		if (metaData == null) {
			try {
				// A re-entrant call while the build is running throws; the finally clears the
				// flag, so a failed build leaves metaData null and a later call retries.
				if (initingMetaData) throw new IllegalStateException("Referência Circular");
				initingMetaData = true;
				if (isPairedList()) {
					metaData = MetaData.fromPairedList(componente);
				} else {
					try {
						// The three drop-down control classes read metadata from their select; all
						// other controls use the data table.
						if ((componente instanceof DropDownSelect) ||
								(componente instanceof techne.control2.DropDownSelect) ||
								(componente instanceof DropDownSelectField)){
							metaData = MetaData.fromSelect(componente, descriptor);
						} else {
							metaData = MetaData.fromDataTable(componente, useSqlFrom, descriptor);
						}
					} catch (SQLException e) {
						throw new RuntimeException(e);
					}
				}
			} finally {
				initingMetaData = false;
			}
		}
		return metaData;
	}

	public String[] getFieldNames(Descriptor descriptor) {
		return (String[])getMetaData(descriptor)[0];
	}
	
	/**
	 * valueProperty names the field bound as the value; when it is empty, the first field (index
	 * 0) is used.
	 */
	public ITypeDescription getValueType(Descriptor descriptor) {
		// O valor da propriedade valueProperty define o índice do campo da lista
		// a ser utilizado como valor no binding
		int index;
		String valueProperty = componente.getPropriedade("valueProperty");
		if (StrLib.isEmpty(valueProperty)) {
			index = 0;
		} else {
			index = ArrayLib.indexOf(getFieldNames(descriptor), valueProperty);
		}
		return getFieldTypes(descriptor)[index];
	}

	public ITypeDescription[] getFieldTypes(Descriptor descriptor) {
		return (ITypeDescription[])getMetaData(descriptor)[1];
	}
	
	public SqlWhereParser getSqlWhere(Descriptor descriptor) {
		// A new parser is created on each call; nothing is cached.
		return SqlWhereParser.create(componente, descriptor);
	}
	
	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		return getSqlWhere(descriptor).getClientReferences();
	}

	@Override
	public String getClientRefAttributeName() {
		return "follow";
	}// fecha os métodos relativos a IClientReferenceable
	
	/**
	 * Prints indented lines; an error while resolving valueType is printed as its message, while
	 * other errors propagate.
	 */
	public void debugPrint(PrintStream out, Descriptor descriptor) {
		final String margin = "        ";
		ITypeDescription.Converter typeDescriptionConverter = new ITypeDescription.Converter();
		IClientReference.Converter clientReferenceConverter = new IClientReference.Converter();
		out.print(margin);
		out.print("clientRefAttributeName: ");
		out.print(getClientRefAttributeName());
		out.println();
		IClientReference[] clientReferences = getClientReferences(descriptor);
		// The client references line is printed only when there is at least one.
		if (clientReferences.length > 0) {
			out.print(margin);
			out.print("clientReferences: ");
			StrLib.printArray(out, clientReferences, ", ", clientReferenceConverter);
			out.println();
		}
		out.print(margin);
		out.print("fieldNames: ");
		StrLib.printArray(out, getFieldNames(descriptor), ", ");
		out.println();
		out.print(margin);
		out.print("fieldTypes: ");
		StrLib.printArray(out, getFieldTypes(descriptor), ", ", typeDescriptionConverter);
		out.println();
		if (isPairedList()) {
			out.print(margin);
			out.print("pairedList: ");
			out.print(getPairedList());
			out.println();
		}
		
		Map<String, String> sqlWhereMap = getSqlWhere(descriptor).debugMap();
		// The sqlWhere block appears only when the parser's debug map has entries, one indented
		// line per key.
		if (sqlWhereMap.size() > 0) {
			out.print(margin);
			out.println("sqlWhere:");
			for (Map.Entry<String, String> en : sqlWhereMap.entrySet()) {
				out.print(margin); out.print("    "); out.printf("%s: %s", en.getKey(), en.getValue()); out.println();
			}
		}
		out.print(margin);
		out.print("valueType: ");
		try {
			out.print(typeDescriptionConverter.convert(getValueType(descriptor)));
		} catch (Exception e) {
			out.print(e.getMessage());
		}
		out.println();
	}
	
}
