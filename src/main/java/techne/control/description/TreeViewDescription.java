package techne.control.description;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import techne.Globals;
import techne.StrLib;
import techne.ValueList;
import techne.control.description.parameter.IQueryDescriptionParameters;
import techne.control.description.parameter.QueryParametersBase;
import techne.control.description.response.TreeViewDescriptionResponse;
import techne.data.ConnectionBase;
import techne.wrapper.IClientReference;
import techne.wrapper.IReference;
import techne.wrapper.ReferenceInfo;

/**
 * 
 * Provê uma estrutura simples de Treeview que contém apenas uma descrição de dados SQL, parâmetros de execução e mais
 * nada.
 *
 */
public class TreeViewDescription extends ControlJsonDescription<IQueryDescriptionParameters> {
   /**
    * Nome da conexão;
    */
   private String application;
   /**
    * Uma declaração SQL de SELECT;
    */
   private String sqlSelect;
   /**
    * parâmetros separados por vírgula;
    */
   private String sqlParameters;
   /**
    * Meta-Informações Sobre a Instrução;
    */
   private ReferenceInfo referenceInfo;
   /**
    * Referências pré-analisadas dos parâmetros recebidos do cliente.
    */
   private IClientReference[] clientReferences;
   /**
    * Tipos de dados para as referências em clientReferences;
    */
   private int[] clientReferencesTypes;

   /**
    * Tipos de dados dos parâmetros do SELECT;
    */
   private int[] paramTypes;

   /**
    * The length of clientReferences sets how many client parameters a request expects.
    */
   public TreeViewDescription(String application, String sqlSelect, String sqlParameters, 
         IClientReference[] clientReferences, int[] clientReferencesTypes, ReferenceInfo referenceInfo, int[] paramTypes) {
      super();
      this.sqlSelect = sqlSelect;
      this.sqlParameters = sqlParameters;
      this.application = application;
      this.clientReferences = clientReferences;
      this.clientReferencesTypes = clientReferencesTypes;
      this.referenceInfo = referenceInfo;
      this.paramTypes = paramTypes;
   }

   private List<IReference> getSqlParams() {
      return referenceInfo.getReferences();
   }

   @Override
   public IQueryDescriptionParameters createRequestParameters(DescriptionInput input) {
      return new QueryParametersBase(input, getParameterCount(), false) {
      };
   }

   @Override
   protected TreeViewDescriptionResponse handleRequest(IQueryDescriptionParameters parameters) {
      Object[] clientParameters = parameters.getClientParameters();
      return execSQL(clientParameters);
   }

   protected TreeViewDescriptionResponse execSQL(Object[] parametersList) {
      // A SELECT containing '?' placeholders requires sqlParameters.
      if (sqlSelect != null && sqlSelect.indexOf('?') > 0 && sqlParameters == null) {
         throw new IllegalStateException(
               "O Select informado contém placeholders para parâmetros mas a propriedade sqlParameters não foi informada.\n");
      }
      
      // Case-insensitive check that the text contains SELECT somewhere.
      if (sqlSelect != null && sqlSelect.toUpperCase().trim().indexOf("SELECT") < 0) {
         throw new IllegalStateException("A Propriedade parameters não aceita valores que não possuam o termo SELECT");
      }

      Object[] currentQueryParams = new Object[] {};
      
      // Values are adjusted whenever sqlParameters is set. Otherwise the query runs with an
      // empty parameter array.
      if (sqlParameters != null) {
    	  currentQueryParams = adjustParameters(parametersList);
    	  // A null result from interpolation is reported as no parameters received, with the
    	  // expected count and plural taken from referenceInfo.
    	  if(currentQueryParams == null){
    		  throw new IllegalStateException("TreeView: Aguardado " + getSqlParams().size() + " parametro"
    				  + ((getSqlParams().size() > 1) ? "s" : "") + " e nenhum foi recebido."); 
    	  }
      }        
      // try retrieve
      List<Object[]> result;
      try {
         // The connection is taken from the current request for the named application;
         // SQLException is rethrown unchecked.
         Connection cn = Globals.getRequestConnection(this.application);
         result = ConnectionBase.query(cn, this.sqlSelect, currentQueryParams, paramTypes);
      } catch (SQLException e) {
         throw new RuntimeException(e);
      }
      
      // find columns
      String[] campos = verficarCampos(sqlSelect);
      
      // Cria o response
      TreeViewDescriptionResponse controlResponse = new TreeViewDescriptionResponse(result, campos);

      return controlResponse;
   }
   
   /**
    * Prepara a lista de valores para inserir os parâmetros adequados.
    */
   private Object[] adjustParameters(Object[] parametersList){
      // Client values are converted with clientReferencesTypes, then ValueList.interpolate merges
      // them with the references in referenceInfo.
      Object[] clientValues;
      try {
         clientValues = StrLib.typeInvariantValue(parametersList, this.clientReferencesTypes);
      } catch (ParseException e1) {
         throw new RuntimeException(e1);
      }

      // Adiciona os Parâmetros adequados/obrigatórios na lista de elementos informados
      clientValues = ValueList.interpolate(this.referenceInfo, clientValues);
      return clientValues;
   }
   
   public int getParameterCount() {
      return (this.clientReferences != null) ? this.clientReferences.length : 0;
   }
   
   /**
    * Extrai os nomes dos campos entre SELECT e FROM, descartando chamadas to_char, to_date e decode e
    * usando os aliases quando houver.
    */
   private String[] verficarCampos(String sql){
	   // Each loop cuts from the function name to the first ")" after it, searching
	   // case-insensitively, and repeats until none is left. For example, "to_char(d, 'DD') as dt"
	   // leaves " as dt". Nested parentheses leave their tail behind.
	   int ini = 0, fim = 0, verificador = 0;
	   
	   while(verificador == 0){
		   if(sql.toLowerCase().indexOf("to_char") > -1){
			   ini = sql.toLowerCase().indexOf("to_char");
			   fim = sql.toLowerCase().indexOf(")", ini);
			   sql = sql.substring(0, ini) + sql.substring(fim+1);
		   } else {
			   verificador = 1;
		   }
	   }
	   verificador = 0;
	   while(verificador == 0){
		   if(sql.toLowerCase().indexOf("to_date") > -1){
			   ini = sql.toLowerCase().indexOf("to_date");
			   fim = sql.toLowerCase().indexOf(")", ini);
			   sql = sql.substring(0, ini) + sql.substring(fim+1);
		   } else {
			   verificador = 1;
		   }
	   }
	   verificador = 0;
	   while(verificador == 0){
		   if(sql.toLowerCase().indexOf("decode") > -1){
			   ini = sql.toLowerCase().indexOf("decode");
			   fim = sql.toLowerCase().indexOf(")", ini);
			   sql = sql.substring(0, ini) + sql.substring(fim+1);
		   } else {
			   verificador = 1;
		   }
	   }

	   
	   
	   // A separator plus the shortest comma-free run before a lowercase " as " collapses to that
	   // separator, keeping only the alias. For example, "select a, b as x from t" becomes
	   // "select a,x from t".
	   String aliasRegex = "(,|\\s)[^,]+?\\sas\\s";
	   
	   sql = sql.replaceAll(aliasRegex, "$1");
	   
	   Matcher from = Pattern.compile("(?i)\\bfrom\\b").matcher(sql);
	   fim = from.find() ? sql.substring(0, from.start()).replace(" ", "").length() : -1;
	   
	   // Only plain spaces are removed; tabs and newlines stay.
	   sql = sql.replace(" ", "");
	   if(fim == -1){
		   throw new IllegalStateException("A Propriedade sqlParameters não aceita valores que não possuam o termo FROM"); 
	   }
	   
	   // Assumes the text starts with the six letters of SELECT: "selecta,xfromt" gives "a,x".
	   sql = sql.substring(6, fim);
	   
	   return sql.split(",");
   }
}
