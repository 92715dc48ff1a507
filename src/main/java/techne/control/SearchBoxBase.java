/*
 * Shared base for the search boxes, holding the value control, the page size and the length limits
 * handed to the descriptions. Subclasses supply getListInfo, and inherentDataType reports the
 * value type of whatever list info they return.
 */
package techne.control;

import techne.control.base.Controle;
import techne.control.description.Descriptor;
import techne.control.impl.IInherentDataType;
import techne.control.impl.IListInfo;
import techne.control.impl.IValueControl;
import techne.control.impl.ListInfo;
import techne.control.impl.ValueControl;
import techne.data.description.ITypeDescription;

/**
 * superclasse de SearchBox e SearchBoxObject.
 * 
 * <h3>Dummy variables</h3>
 * <ul>
 * <li>search.value: Em 'sqlParameters' contém o valor do controle.
 * <li>search.description: Em 'sqlParameters' contém a descrição do controle.
 * </ul>
 */
public abstract class SearchBoxBase extends Controle implements IValueControl, IListInfo, IInherentDataType {

	/**
	 * Page size passed into every description built by SearchBox and SearchBoxObject.
	 */
	public static final int PAGE_SIZE = 12;

	private ValueControl valueControl = new ValueControl(this);

	@Override
	public ITypeDescription inherentDataType(Descriptor descriptor) {
		return getListInfo(descriptor).getValueType(descriptor);
	}

	public String[] getArgsCaption() {
		String argsCaptionStr = getPropriedade("argsCaption");
		String[] argsCaption;
		if (argsCaptionStr != null) {
			// Splits on commas and drops surrounding spaces: "Código , Nome" gives ["Código",
			// "Nome"]; a trailing comma adds no empty entry, but an empty property yields one
			// empty string.
			argsCaption = argsCaptionStr.split("\\s*,\\s*");
		} else {
			argsCaption = new String[] {};
		}
		return argsCaption;
	}

	protected SearchBoxBase(String nome) {
		super(nome);
	}

	@Override
	public ValueControl getValueControl() {
		return valueControl;
	}

	@Override
	public abstract ListInfo getListInfo(Descriptor descriptor);

	public int getValueMaxLength() {
		// Passes 0 as the default argument to getNonNegative; displayMaxLength below does the
		// same.
		return getNonNegative("valueMaxLength", 0);
	}

	public int getDisplayMaxLength() {
		return getNonNegative("displayMaxLength", 0);
	}
}
