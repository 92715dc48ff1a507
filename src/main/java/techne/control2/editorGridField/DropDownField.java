/*
 * Editor grid drop-down whose list source depends on whether the sqlSelect property is set.
 * Without sqlSelect, both the list info and the description are object-based; with it, both are
 * SQL-based. The ListInfo is built on the first getListInfo call and reused afterwards, while
 * createDescription checks sqlSelect again on every call.
 */
package techne.control2.editorGridField;

import techne.control.description.Descriptor;
import techne.control.description.DropDownDescription;
import techne.control.description.DropDownObjectDescription;
import techne.control.description.IHasDescription;
import techne.control.description.ListDescriptionBase;
import techne.control.impl.IListInfo;
import techne.control.impl.ListInfo;
import techne.control.impl.ListInfoObject;

public class DropDownField extends EditorGridField implements IListInfo, IHasDescription {
	private ListInfo listInfo=null;
	public DropDownField() {
		this(null);
	}
	public DropDownField(String nome) {
		super(nome);
	}
	/**
	 * The choice uses sqlSelect as it is at this moment; once cached, the ListInfo is not rebuilt
	 * if the property changes later.
	 */
	private ListInfo initListInfo() {
		return getPropriedade("sqlSelect") == null
				? new ListInfoObject(this)
				: new ListInfo(this,false);
	}
	@Override
	public ListInfo getListInfo(Descriptor descriptor) {
		if (listInfo == null)
			listInfo = initListInfo();
		return listInfo;
	}
	@Override
	public ListDescriptionBase<?> createDescription(Descriptor descriptor) {
		return getPropriedade("sqlSelect") == null
				? DropDownObjectDescription.create(this, descriptor)
				: DropDownDescription.create(this, descriptor);
	}
}
