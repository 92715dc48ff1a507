package techne.control;

import java.util.Map;

import techne.DataLib;
import techne.ValueList;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.description.SearchBoxObjectDescription;
import techne.control.impl.ListInfo;
import techne.control.impl.ListInfoObject;
import techne.data.description.ClassDescription;
import techne.data.description.ITypeDescription;
import techne.library.sql.structure.ExpressionTerminal;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.WrapLib;

/**
 * Combo em que a informação da lista é de objetos Java que são criados dinamicamente. Nele especificam-se a classe java
 * de onde vem os dados e os métodos para preenchimento e recuperação.
 * <h3>Propriedades</h3>
 * <ul>
 * <li>pojoClassName: Classe Java de categoria pojo cujos objetos serão mostrados na lista.
 * <li>searchMethod: nome do método na classe do pojo que retorna a lista de objetos (ou um objeto único) de acordo com o
 * valor informado pelo usuário.
 * <li>searchMethodParams: Parâmetros a ser enviados para o método de busca
 * <li>valueProperty: propriedade do pojo cujo conteúdo será retornado ao código caller como sendo a informação efetiva
 * <li>displayProperty: propriedade do pojo cujo conteúdo será mostrado ao usuário como sendo a informação
 * </ul>
 * O modelo padrão pressupõe e requer getters e setters padrões para as propriedades do pojo.
 */
public class SearchBoxObject extends SearchBoxBase implements IHasDescription, IHasController {
	@Override
	public SearchBoxObjectDescription createDescription(Descriptor descriptor) {
		String pojoClassName;
		ClassDescription classDescription;
		int valueType;
		String methodParams = null;
		ReferenceInfo referenceInfo;
		pojoClassName = getPropriedade("pojoClassName");
		classDescription = null;
		// If the application description does not resolve pojoClassName, classDescription stays
		// null and the code falls through to 'dataType'.
		if (pojoClassName != null) {
			classDescription = (ClassDescription) getApplicationDescription(descriptor).getTable(pojoClassName);
		}
		if (classDescription != null) {
			// The value type is the type of the pojo column named by valueProperty.
			valueType = classDescription.getColumn(getPropriedade("valueProperty")).getType().getType();
		} else {
			String dataType = getPropriedade("dataType");
			// A resolvable pojoClassName or a non-empty dataType is required. With neither, this
			// throws before any parameter parsing.
			if ((dataType == null || dataType.equalsIgnoreCase("")) && classDescription == null) {
				throw new RuntimeException(String.format("Informe a propriedade 'pojoClassName' ou 'dataType'."));
			}
			valueType = DataLib.toSqlType(dataType);
		}
		methodParams = getPropriedade("methodParams");
		// Parameters are read from 'methodParams'. Null becomes an empty string, so the parser
		// always gets input.
		if (methodParams == null) {
			methodParams = "";
		}
		ExpressionTerminal[] paramTokens = ValueList.parseToEnd(methodParams, false);
		referenceInfo = WrapLib.wrapAll(paramTokens, this, descriptor);
		// Client references come from ListInfoObject, not from the method parameters parsed above.
		IClientReference[] clientReferences = getListInfo(descriptor).getClientReferences(descriptor);
		return new SearchBoxObjectDescription(getApplication(descriptor), classDescription,
				getPropriedade("searchMethod"), getPropriedade("getMethod"), referenceInfo, clientReferences,
				getPropriedade("valueProperty"), getPropriedade("displayProperty"), PAGE_SIZE, valueType,
				getValueMaxLength(), getDisplayMaxLength());
	}

	@Override
	protected void initDesignProperties(Map<String, String> designProperties) {
		// Design values for the pojo path: class, search and get methods, and the value and
		// display fields that createDescription reads.
		designProperties.put("pojoClassName", "techne.cronos.design.Dummy");
		designProperties.put("searchMethod", "techne.cronos.design.Dummy.fill()");
		designProperties.put("searchMethodParams", "");
		designProperties.put("getMethod", "techne.cronos.design.Dummy.fill()");
		designProperties.put("getMethodParams", "");
		designProperties.put("valueProperty", "campo1");
		designProperties.put("displayProperty", "campo2");
	}

	@Override
	public Controller getControllerBefore(Descriptor descriptor) {
		return _getControllerBefore(descriptor);
	}

	@Override
	public Controller getControllerAfter(Descriptor descriptor) {
		return _getControllerAfter(descriptor);
	}

	public SearchBoxObject() {
		this(null);
	}

	public SearchBoxObject(String nome) {
		super(nome);
	}

	@Override
	public ListInfo getListInfo(Descriptor descriptor) {
		return new ListInfoObject(this);
	}

	@Override
	public ITypeDescription inherentDataType(Descriptor descriptor) {
		String pojoClassName = getPropriedade("pojoClassName");
		// Here a non-null pojoClassName alone selects the list's value type. createDescription
		// also needs it to resolve.
		if (pojoClassName != null) {
			return super.inherentDataType(descriptor);
		} else {
			String dataType = getPropriedade("dataType");
			if (dataType == null || dataType.equalsIgnoreCase("")) {
				throw new IllegalStateException("Propriedade 'dataType' não informada");
			}
			final int sqlType = DataLib.toSqlType(dataType);
			// This type is built from dataType alone, with scale and precision fixed at 0.
			return new ITypeDescription() {
				@Override
				public int getType() {
					return sqlType;
				}

				@Override
				public int getScale() {
					return 0;
				}

				@Override
				public int getPrecision() {
					return 0;
				}
			};
		}
	}
}
