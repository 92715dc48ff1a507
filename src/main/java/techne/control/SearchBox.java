/*
 * Auto-completing combo that picks one of two list sources by whether the trimmed 'sql' property
 * is non-empty: a raw SQL select backed by ListInfoSelect, or a query assembled from 'sqlSelect',
 * 'sqlFrom', 'sqlWhere' and 'sqlOrder' backed by ListInfo. createDescription, getListInfo and
 * getClientReferences all use that same test, so they stay on the same branch for a given
 * configuration. The 'sqlParameters' property is parsed into references, both to locate the
 * search.value and search.description placeholders and to build the ReferenceInfo for the select
 * variant.
 */
package techne.control;

import java.util.ArrayList;
import java.util.List;

import techne.StrLib;
import techne.ValueList;
import techne.control.base.Componente;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.IHasEvent;
import techne.control.description.ListDescriptionBase;
import techne.control.description.SearchBoxDescription;
import techne.control.description.SearchBoxSelectDescription;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.ListInfo;
import techne.control.impl.ListInfoSelect;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.ReservedVariableIdentifierWrapper;
import techne.wrapper.WrapLib;

/**
 * Componente que implementa um combo com auto-completion.
 * <p>
 * Com a propriedade 'sql' preenchida funciona como searchBoxSelect; do contrário a lista é montada a partir de
 * 'sqlSelect', 'sqlFrom', 'sqlWhere' e 'sqlOrder'.
 */
public class SearchBox extends SearchBoxBase implements IHasDescription, IHasController, IHasEvent, IClientReferenceable {
	@Override
	public ListDescriptionBase<?> createDescription(Descriptor descriptor) {
		// Each property is trimmed and null becomes empty, so a whitespace-only value counts as
		// absent; e.g. sql = "  " gives "" and leads to the assembled-query branch.
		String sql = getPropriedade("sql") != null ? getPropriedade("sql").trim() : "";
		String sqlSelect = getPropriedade("sqlSelect") != null ? getPropriedade("sqlSelect").trim() : "";
		String sqlFrom = getPropriedade("sqlFrom") != null ? getPropriedade("sqlFrom").trim() : "";
		String sqlWhere = getPropriedade("sqlWhere") != null ? getPropriedade("sqlWhere").trim() : "";
		boolean isSearchBoxSelect = !sql.equals("");
		if (isSearchBoxSelect) {
			// The select variant rejects any non-blank query part; sqlOrder is not checked here.
			if (!sqlSelect.equals("") || !sqlFrom.equals("") || !sqlWhere.equals("")) {
				throw new RuntimeException("sqlSelect, sqlFrom e sqlWhere não devem ser usados no searchBoxSelect");
			}
		}
		// The list info comes from the same sql test, so it is the ListInfoSelect for the select
		// branch and the plain ListInfo otherwise.
		ListInfo listInfo = getListInfo(descriptor);
		if (isSearchBoxSelect) {
			// The untrimmed 'sql' text is passed on, together with the raw 'sqlParameters' and the
			// ReferenceInfo built from them.
			return new SearchBoxSelectDescription(this, getApplication(descriptor), getPropriedade("sql"),
					getPropriedade("sqlParameters"), PAGE_SIZE, listInfo.getValueType(descriptor).getType(), descriptor,
					getReferenceInfo(this, descriptor));
		} else {
			// The where clause comes from the list info rather than the raw 'sqlWhere' property,
			// and the length limits come from SearchBoxBase.
			return new SearchBoxDescription(getApplication(descriptor), getPropriedade("sqlSelect"),
					getPropriedade("sqlFrom"), listInfo.getSqlWhere(descriptor), getPropriedade("sqlOrder"), PAGE_SIZE,
					listInfo.getFieldNames(descriptor), listInfo.getValueType(descriptor).getType(), getValueMaxLength(),
					getDisplayMaxLength());
		}
	}

	@Override
	public ListInfo getListInfo(Descriptor descriptor) {
		// Must stay in step with the test in createDescription, which decides which description
		// class is built.
		String sql = getPropriedade("sql") != null ? getPropriedade("sql").trim() : "";
		boolean isSearchBoxSelect = !sql.equals("");
		if (isSearchBoxSelect) {
			return new ListInfoSelect(this, false, descriptor);
		} else {
			return new ListInfo(this, true);
		}
	}

	@Override
	public Controller getControllerBefore(Descriptor descriptor) {
		return _getControllerBefore(descriptor);
	}

	@Override
	public Controller getControllerAfter(Descriptor descriptor) {
		return _getControllerAfter(descriptor);
	}

	@Override
	public Controller getEventHandler(Descriptor descriptor) {
		return _getEventHandler(descriptor);
	}

	public SearchBox() {
		this(null);
	}

	public SearchBox(String nome) {
		super(nome);
	}

	/**
	 * Obtem posição da variavel de substituição referente à descrição (search.description).
	 */
	public Integer getDescrPos(Descriptor descriptor) {
		// Scans every parameter without stopping, so the last search.description match wins and -1
		// means none; e.g. a reference list whose third entry is search.description gives 2.
		int _descrPos = -1;
		List<IReference> sqlParams = getSqlParams(descriptor);
		for (int i = 0; i < sqlParams.size(); i++) {
			if (sqlParams.get(i) instanceof ReservedVariableIdentifierWrapper
					&& "search".equals(((ReservedVariableIdentifierWrapper) sqlParams.get(i)).getFirst())
					&& "description".equals(((ReservedVariableIdentifierWrapper) sqlParams.get(i)).getSecond())) {
				_descrPos = i;
			}
		}
		return _descrPos;
	}

	/**
	 * Obtem posição da variavel de substituição referente ao valor (search.value).
	 */
	public Integer getValuePos(Descriptor descriptor) {
		// Same scan as getDescrPos but for search.value: with references [other, search.value] the
		// result is 1, and with no match it stays -1.
		int _valuePos = -1;
		List<IReference> sqlParams = getSqlParams(descriptor);
		for (int i = 0; i < sqlParams.size(); i++) {
			if (sqlParams.get(i) instanceof ReservedVariableIdentifierWrapper
					&& "search".equals(((ReservedVariableIdentifierWrapper) sqlParams.get(i)).getFirst())
					&& "value".equals(((ReservedVariableIdentifierWrapper) sqlParams.get(i)).getSecond())) {
				_valuePos = i;
			}
		}
		return _valuePos;
	}

	/**
	 * Obtem as referências declaradas na propriedade sqlParameters.
	 */
	private List<IReference> getSqlParams(Descriptor descriptor) {
		String sqlParameters = getPropriedade("sqlParameters");
		// A null or empty property (as judged by StrLib.isEmpty) yields an empty list, so both
		// position lookups then return -1.
		if (StrLib.isEmpty(sqlParameters)) {
			return new ArrayList<IReference>();
		}
		ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);
		// Tokens are wrapped relative to this control and the descriptor, and only their
		// references are kept.
		return WrapLib.wrapAll(paramTokens, this, descriptor).getReferences();
	}

	/**
	 * Monta as referências a partir da propriedade sqlParameters do componente especificado.
	 */
	public static ReferenceInfo getReferenceInfo(Componente componente, Descriptor descriptor) {
		String sqlParameters = componente.getPropriedade("sqlParameters");
		// Only null short-circuits here; any other value, blank included, goes through the parser.
		if (sqlParameters == null) {
			return new ReferenceInfo(new ArrayList<IReference>());
		}
		ExpressionTerminal[] paramTokens = ValueList.parseToEnd(sqlParameters);
		return WrapLib.wrapAll(paramTokens, componente, descriptor);
	}

	@Override
	public IClientReference[] getClientReferences(Descriptor descriptor) {
		// A new list info is built on each call, so the client references follow the current 'sql'
		// branch.
		return getListInfo(descriptor).getClientReferences(descriptor);
	}

	@Override
	public String getClientRefAttributeName() {
		return "follow";
	}
}
