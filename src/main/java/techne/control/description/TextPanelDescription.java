/*
 * Serves a text panel or a group of text panels, answering each request either with a fixed text
 * or with the result of a routine. Each panel is described by a TextPanelInfo built from a
 * component's properties. activateComponente copies the chosen info into the instance fields that
 * the request handling reads. createRequestParameters picks the panel from the _btn request
 * parameter, or else falls back to the default one. handleRequest returns the stored text when no
 * routine is set. Otherwise it calls a bean method when a method signature was resolved, or runs a
 * stored procedure whose signature comes from the security connection.
 */
package techne.control.description;

import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import techne.ClassLib;
import techne.DataLib;
import techne.Globals;
import techne.IBeanContainer;
import techne.StrLib;
import techne.TechneException;
import techne.ValueList;
import techne.control.TextPanel;
import techne.control.base.Componente;
import techne.control.description.parameter.TextPanelParameters;
import techne.control.description.response.DescriptionResponse;
import techne.control.description.response.TextPanelResponse;
import techne.control.impl.IExecMethod;
import techne.data.ArgumentMetaData;
import techne.data.StoredProcedureExecuter;
import techne.library.sql.structure.ExpressionTerminal;
import techne.security.ContextSecurityConnection;
import techne.security.ISecurityConnection;
import techne.wrapper.IClientReference;
import techne.wrapper.ReferenceInfo;
import techne.wrapper.TextPanelIdentifierWrapper;
import techne.wrapper.WrapLib;

public class TextPanelDescription extends ControlJsonDescription<TextPanelParameters> {
  /**
   * Filled by getRotinaParams and read by execDb, so it holds the output arguments of the routine
   * most recently prepared.
   */
  private List<ArgumentMetaData> outParams;

  private MethodSignatureParser parser;
  private ReferenceInfo referenceInfo;
  /**
   * Created anew by getRotinaParams for each database call.
   */
  private StoredProcedureExecuter procedure;
  private int[] parametersTypes;
  private String applicationName;
  private String securityName;
  private String paramText;
  private String rotina;
  private String rotinaGrupo;
  private String text;
  private Map<String, TextPanelInfo> textPanelInfos;
  private String defaultTextPanel;
  private TextPanelInfo defaultTextPanelInfo;

  public TextPanelDescription(TextPanelInfo textPanelGroupInfo, Map<String, TextPanelInfo> textPanelInfos, String defaultTextPanel) {
    this.textPanelInfos = textPanelInfos;

    // A group info with its own text becomes the default and is kept as defaultTextPanelInfo, so
    // later requests without _btn reuse it directly. Otherwise the named default is looked up in
    // the map, and an unknown name leaves no panel active.
    if (textPanelGroupInfo.text != null) {
      this.defaultTextPanel = textPanelGroupInfo.text;
      this.defaultTextPanelInfo = textPanelGroupInfo;
      this.activateComponente(textPanelGroupInfo);
    } else if (!StrLib.isEmpty(defaultTextPanel)) {
      this.defaultTextPanel = defaultTextPanel;
      TextPanelDescription.TextPanelInfo descriptionInfo = this.textPanelInfos.get(defaultTextPanel);

      if (descriptionInfo != null) {
        this.activateComponente(descriptionInfo);
      }
    }
  }

  /**
   * Requests run one at a time, since the panel chosen for a request is held in the instance fields
   * until its response is built.
   */
  @Override
  public synchronized DescriptionResponse handleRequest(DescriptionInput input) {
    return super.handleRequest(input);
  }

  @Override
  public TextPanelParameters createRequestParameters(DescriptionInput input) {
    String BUTTON = "_btn";
    Map<String, String[]> parameterMap = input.getParameterMap();
    String key;
    // Only the first _btn value is used; a name missing from the map keeps whichever panel was
    // active before.
    if (parameterMap.containsKey("_btn")) {
      key = parameterMap.get("_btn")[0];
      TextPanelInfo descriptionInfo = this.textPanelInfos.get(key);
      if (descriptionInfo != null) {
        this.activateComponente(descriptionInfo);
      }
    } else {
      TextPanelInfo descriptionInfo = this.defaultTextPanelInfo != null ? this.defaultTextPanelInfo : this.textPanelInfos.get(this.defaultTextPanel);
      // Without _btn the default panel is reactivated whenever its text differs from the active
      // text, so a plain request after a button request switches back to the default panel.
      if (descriptionInfo != null && !StrLib.equalsString(this.text, descriptionInfo.text)) {
        this.activateComponente(descriptionInfo);
      }
    }
    // Types and references come from the panel activated just above, so activation has to happen
    // before the parameters are built.
    return new TextPanelParameters(input, this.parametersTypes, this.referenceInfo);
  }

  @Override
  protected DescriptionResponse handleRequest(TextPanelParameters parameters) {
    TextPanelIdentifierWrapper.setDescription(this);
    // With no routine the active text is returned as it stands, which is null if no panel has ever
    // been activated.
    if (this.rotina == null) {
      return new TextPanelResponse(this.text);
    } else {
      Object[] parametersValues = parameters.getValues();
      // A parser exists only when the panel's component had a rotina property and resolved an exec
      // method; otherwise the routine is run in the database.
      if (parser != null) {
        return execJava(parametersValues);
      } else {
        // getRotinaParams runs first because it fills outParams and procedure, which execDb relies
        // on.
        return execDb(this.getRotinaParams(parametersValues));
      }
    }
  }

  /**
   * Resolves the method from the parser's parameter types on every call, converts the values to
   * those types with DataLib.fixTypes, and answers with the result's toString, or with null for a
   * null result.
   */
  private DescriptionResponse execJava(Object[] typedParams) {
    Class<?>[] parametersTypes = this.parser.getParameterTypes();
    Method method = this.parser.findMethod(parametersTypes);
    Object dao;
    try {
      dao = ClassLib.createBean(this.applicationName, this.parser.getBeanName());
    } catch (IBeanContainer.BeanNotFoundException e) {
      throw new RuntimeException(e);
    }
    Object res = ClassLib.invoke(method, dao, DataLib.fixTypes(typedParams, parametersTypes));
    return new TextPanelResponse(res == null ? null : res.toString());
  }

  /**
   * The procedure runs once with a single argument row, and only the first result row is read.
   */
  private DescriptionResponse execDb(Object[] parameters) {
    try {
      List<Object[]> arguments = new ArrayList<Object[]>();
      arguments.add(parameters);
      Connection cn = Globals.getRequestConnection(this.applicationName);
      List<Object[]> results = this.procedure.execute(cn, arguments);
      Object[] response = results.get(0);
      Clob responseClob = null;

      // Looks for the output argument named by paramText, ignoring case. When it is found, the
      // text is taken from column 0 of the result row, and only if that value is a Clob. If no
      // output argument matches, the response text is null.
      for (ArgumentMetaData arg : this.outParams) {
        if (!arg.getArgumentName().equalsIgnoreCase(this.paramText)) {
          continue;
        }
        if (response[0] != null && response[0] instanceof Clob) {
          responseClob = (Clob) response[0];
        }
        break;
      }
      // getSubString is 1-based, so position 1 with the full length returns every character of the
      // Clob.
      String clobText = responseClob == null ? null : responseClob.getSubString(1, (int) responseClob.length());
      return new TextPanelResponse(clobText);
    } catch (SQLException e) {
      // Database failures become a TechneException carrying the driver's message.
      throw new TechneException("A rotina não pode ser executada:" + e.getMessage());
    }
  }

  /**
   * Fetches the routine's signature through the security connection by securityName, rotinaGrupo
   * and rotina, then reads its argument metadata. The supplied values must match the number of
   * input arguments. For example, arguments (IN, IN OUT, OUT) expect 2 values and record 2 output
   * arguments, since IN OUT counts as both. The values are returned unchanged.
   */
  private Object[] getRotinaParams(Object[] rotinaParams) {
    try {
      ISecurityConnection cnSec = ContextSecurityConnection.get();
      String methodSignature = cnSec.queryMethodFile(this.securityName, this.rotinaGrupo, this.rotina);
      ArgumentMetaData[] procedureParams = StoredProcedureExecuter.getParameters(this.applicationName, methodSignature);
      int inParams = 0;
      // Replaced on every call, so it lists only the current routine's output arguments.
      this.outParams = new ArrayList<>();

      for (int i = 0; i < procedureParams.length; ++i) {
        if (procedureParams[i].isOut()) {
          this.outParams.add(procedureParams[i]);
        }
        if (procedureParams[i].isIn()) {
          ++inParams;
        }
      }
      if (inParams != rotinaParams.length) {
        throw new TechneException("Foram passados " + rotinaParams.length + " argumentos quando a rotina esperava " + inParams);
      }
      this.procedure = StoredProcedureExecuter.create(this.applicationName, methodSignature);
      return rotinaParams;
    } catch (SQLException e) {
      throw new TechneException("Não foi possivel executar a rotina '" + this.rotina + "':" + e.getMessage());
    }
  }

  /**
   * Copies all nine fields of the info, including nulls, so nothing from the previously active
   * panel carries over.
   */
  private void activateComponente(TextPanelDescription.TextPanelInfo descriptionInfo) {
    this.text = descriptionInfo.text;
    this.rotina = descriptionInfo.rotina;
    this.rotinaGrupo = descriptionInfo.rotinaGrupo;
    this.paramText = descriptionInfo.paramText;
    this.applicationName = descriptionInfo.applicationName;
    this.securityName = descriptionInfo.securityName;
    this.referenceInfo = descriptionInfo.referenceInfo;
    this.parametersTypes = descriptionInfo.parametersTypes;
    this.parser = descriptionInfo.parser;
  }

  /**
   * Settings for one panel, read from a component's properties when the description is built and
   * later copied into the description by activateComponente.
   */
  public static class TextPanelInfo {
    public String text;
    public String rotina;
    public String rotinaGrupo;
    public String paramText;
    public String applicationName;
    public String securityName;
    public ReferenceInfo referenceInfo;
    public int[] parametersTypes;
    public MethodSignatureParser parser;

    public TextPanelInfo(Componente componente, Descriptor descriptor) {
      this.text = componente.getPropriedade("text");
      // Only a TextPanel component must have text; other components may leave it empty and rely on
      // the routine properties.
      if (componente instanceof TextPanel && StrLib.isEmpty(this.text)) {
        throw new TechneException(String.format("O controle '%s' deve informar a propriedade 'text'", componente.getNome()));
      } else {
        this.rotina = componente.getPropriedade("rotina");
        this.rotinaGrupo = componente.getPropriedade("rotinaGrupo");
        this.paramText = componente.getPropriedade("paramText");
        this.applicationName = componente.getApplication(descriptor);
        this.securityName = componente.getApplicationDescription(descriptor).getSecurityName();
        String parameters = componente.getPropriedade("parameters");
        // A missing parameters property is treated as an empty list, so the panel gets zero
        // references.
        if (parameters == null) {
          parameters = "";
        }

        ExpressionTerminal[] paramTokens = ValueList.parseToEnd(parameters);
        if (paramTokens == null) {
          throw new TechneException("Houve um erro na passagem de parâmetros:");
        } else {
          this.referenceInfo = WrapLib.wrapAll(paramTokens, componente, descriptor);
          IClientReference[] clientReferences = ValueList.getClientReferences(this.referenceInfo.getReferences());
          this.parametersTypes = ValueList.getDataTypes(clientReferences);
          // A component with a rotina property is cast to IExecMethod, so it must implement that
          // interface. When a method is resolved, its parameter count must equal the number of
          // references; for example, a two-parameter method with three references fails here.
          if (componente.getPropriedade("rotina") != null) {
            this.parser = ((IExecMethod) componente).getExecMethod(descriptor).getMethod();
            if (this.parser != null) {
              int size = this.parser.getParameterTypes().length;
              if (size != this.referenceInfo.getReferences().size()) {
                throw new IllegalArgumentException("Este método requer a passagem de um total de " + size + " parâmetro(s)");
              }
            }
          }

        }
      }
    }
  }

  /**
   * Returns the text of the panel that was activated most recently.
   */
  public String getText() {
    return this.text;
  }
}
