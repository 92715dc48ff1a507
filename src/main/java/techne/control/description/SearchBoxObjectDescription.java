/*
 * Backs a search box whose rows come from calls on application beans instead of SQL. The
 * constructor resolves two method signatures once: the search method through
 * QueryObjectDescription.findFillMethod, and the get method by its own parameter types, each kept
 * beside its bean name. createRequestParameters passes both methods, the page size and the
 * references to SearchBoxObjectParameters. getList and getItem obtain the bean through
 * ClassLib.createBean on every call, invoke the matching method and turn its return value into
 * rows with the inherited toPartialList and recToArray.
 */
package techne.control.description;

import java.lang.reflect.Method;
import java.util.Collection;

import techne.ClassLib;
import techne.IBeanContainer;
import techne.control.description.parameter.SearchBoxObjectParameters;
import techne.data.description.ClassDescription;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;

public class SearchBoxObjectDescription extends ListObjectDescription<SearchBoxObjectParameters> {
  private int pageSize;
  private IClientReference[] clientReferences;

  private Method searchMethod;
  private String searchBean;

  private Method getMethod;
  private String getBean;

  private ReferenceInfo referenceInfo;
  private int valueMaxLength;
  private int displayMaxLength;

  public SearchBoxObjectDescription(String applicationName, ClassDescription classDescription,
                                    String searchMethod, String getMethod,
                                    ReferenceInfo referenceInfo, IClientReference[] clientReferences,
                                    String valueProperty, String displayProperty,
                                    int pageSize, int valueType,
                                    int valueMaxLength, int displayMaxLength) {
    super(applicationName, classDescription, valueProperty, displayProperty, valueType, false);
    // displayProperty is required and must differ from valueProperty; the comparison uses equals
    // on displayProperty, so a null valueProperty passes.
    if (displayProperty == null) {
      throw new IllegalStateException("Propriedade 'displayProperty' não fornecida");
    }
    if (displayProperty.equals(valueProperty)) {
      throw new IllegalStateException("Propriedade 'displayProperty' não pode ser igual a 'valueProperty'");
    }
    this.pageSize = pageSize;
    this.clientReferences = clientReferences;

    // The search signature is parsed in the context of the application name; findFillMethod
    // chooses which overload is used.
    MethodSignatureParser parserSearch = new MethodSignatureParser(applicationName, searchMethod);
    this.searchMethod = QueryObjectDescription.findFillMethod(parserSearch);
    this.searchBean = parserSearch.getBeanName();

    // The get method is located by the parameter types parsed from its own signature.
    MethodSignatureParser parserGet = new MethodSignatureParser(applicationName, getMethod);
    this.getMethod = parserGet.findMethod(parserGet.getParameterTypes());
    this.getBean = parserGet.getBeanName();

    this.referenceInfo = referenceInfo;
    this.valueMaxLength = valueMaxLength;
    this.displayMaxLength = displayMaxLength;
  }

  @Override
  public SearchBoxObjectParameters createRequestParameters(DescriptionInput input) {
    SearchBoxObjectParameters parameters = new SearchBoxObjectParameters(input, clientReferences,
                                                                         referenceInfo, this.pageSize,
                                                                         getMethod, searchMethod,
                                                                         getValueType());
    parameters.setValueMaxLength(this.valueMaxLength);
    parameters.setDisplayMaxLength(this.displayMaxLength);
    return parameters;
  }

  @Override
  public IPartialList<Object[]> getList(SearchBoxObjectParameters parameters) {
    // The search method's return value is handed to toPartialList together with the request's
    // start and the configured page size.
    Object result = this.invokeMethod(parameters, this.searchBean, this.searchMethod);
    return toPartialList(result, parameters.getStart(), this.pageSize);
  }

  @Override
  public Object[] getItem(SearchBoxObjectParameters parameters) {
    Object result = invokeMethod(parameters, this.getBean, this.getMethod);
    Object[] resultArray = null;
    // A PartialList or any other Collection is flattened to an array, so the single-record rule
    // below applies to both kinds of result.
    if (result instanceof PartialList) {
      resultArray = ((PartialList<?>) result).toArray();
    }
    else if (result instanceof Collection) {
      resultArray = ((Collection<?>) result).toArray();
    }
    else {
      // Um objeto isolado é convertido diretamente em registro.
      return recToArray(result);
    }
    // Guards against toArray returning null instead of an array.
    if (resultArray == null) {
      throw new RuntimeException();
    }
    // Zero elements mean no match and give null; exactly one gives that record's row; two or more
    // throw, because a lookup by value must find a single record.
    if (resultArray.length == 0) {
      return null;
    }
    else if (resultArray.length == 1) {
      return recToArray(resultArray[0]);
    }
    else {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Bean lookup failures are rethrown unchecked; the values from getParameters are passed to
   * ClassLib.invoke exactly as the parameters object holds them.
   */
  private Object invokeMethod(SearchBoxObjectParameters parameters, String bean, Method method) {
    Object[] typedParameters = parameters.getParameters();
    Object dao;

    try {
      dao = ClassLib.createBean(this.getApplicationName(), bean);
    } catch (IBeanContainer.BeanNotFoundException e) {
      throw new RuntimeException(e);
    }
    Object result = ClassLib.invoke(method, dao, typedParameters);
    return result;
  }
}
