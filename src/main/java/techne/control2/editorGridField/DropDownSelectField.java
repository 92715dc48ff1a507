/*
 * Editor grid drop-down fed by the sqlSelect query and the sqlParameters expression list.
 * getReferenceInfo validates both properties, then parses sqlParameters into wrapped references.
 * Client references and parameter types are derived from that result. createDescription gathers
 * all of these, plus valueProperty and displayProperty, into one description. Only the ListInfo is
 * kept between calls, so every other lookup parses sqlParameters again.
 */
package techne.control2.editorGridField;

import techne.StrLib;
import techne.ValueList;
import techne.control.description.Descriptor;
import techne.control.description.DropDownSelectDescription;
import techne.control.description.IHasDescription;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IInherentDataType;
import techne.control.impl.IListInfo;
import techne.control.impl.ListInfo;
import techne.data.description.ITypeDescription;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

public class DropDownSelectField extends EditorGridField implements IListInfo, IInherentDataType, IHasDescription, IClientReferenceable {
	/**
	 * Created eagerly and returned for every descriptor; its value type also serves as this
	 * field's inherent data type.
	 */
	private final ListInfo listInfo=new ListInfo(this,false);
	public DropDownSelectField() {
		this(null);
	}
	public DropDownSelectField(String nome) {
		super(nome);
	}
	@Override
	public ListInfo getListInfo(Descriptor descriptor) {
		return listInfo;
	}
	@Override
	public ITypeDescription inherentDataType(Descriptor descriptor) {
		return listInfo.getValueType(descriptor);
	}
	/**
	 * Reaches getReferenceInfo directly and again through getClientReferences and getParamTypes.
	 * So sqlParameters is parsed several times, and a blank sqlSelect throws from here.
	 */
	@Override
	public DropDownSelectDescription createDescription(Descriptor descriptor) {
		return new DropDownSelectDescription(getApplication(descriptor), 
			getPropriedade("sqlSelect"), 
			getPropriedade("sqlParameters"), 
			getListInfo(descriptor).getValueType(descriptor).getType(),
			getReferenceInfo(descriptor),
			getClientReferences(descriptor),
			getParamTypes(descriptor),
			getPropriedade("valueProperty"), 
			getPropriedade("displayProperty"));
	}
	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		ReferenceInfo referenceInfo = getReferenceInfo(descriptor);
		return ValueList.getClientReferences(referenceInfo.getReferences());
	}
	@Override
	public String getClientRefAttributeName() {
		return "follow";
	}
	/**
	 * Rejects a null or blank sqlSelect. A missing sqlParameters is turned into an empty string,
	 * so the parser never receives null.
	 */
	public ReferenceInfo getReferenceInfo(Descriptor descriptor) {
		String sqlSelect = getPropriedade("sqlSelect");
		String sqlParameters = getPropriedade("sqlParameters");
		if (StrLib.isEmpty(sqlParameters)) 
			sqlParameters = "";
		if (sqlSelect==null || sqlSelect.trim().length()==0)
			throw new IllegalStateException("A propriedade sqlSelect deve ser informada");
		// A select containing a '?' placeholder needs sqlParameters to supply its values; without
		// it, this throws instead of building references.
		if (sqlSelect.indexOf('?')>0 && StrLib.isEmpty(sqlParameters))
			throw new IllegalStateException("O Select informado contém placeholders para"+
				"parâmetros mas a propriedade sqlParameters não foi informada.\n"+
				"A propriedade sqlParameters deve ser informada ou o Select precisa ser refeito.");
		/*
		 * Parse the sqlParameters property up to the end
		 */
		ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);
		return WrapLib.wrapAll(paramTokens, this, descriptor);
	}
	/**
	 * Feeds the parsed references and their client-side counterparts to ValueList, which returns
	 * the parameter data types as int codes.
	 */
	public int[] getParamTypes(Descriptor descriptor) {
		ReferenceInfo referenceInfo = getReferenceInfo(descriptor);
		IClientReference[] clientReferences = getClientReferences(descriptor);
		return ValueList.getInterpolatedDataType(referenceInfo.getReferences(),clientReferences);
	}
}
