package techne.control.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import techne.StrLib;

/**
 * Um Toolbox para ajudar a gerar código JavaScript formatado como linha de
comando.
 *
 */
public class JavaScriptCommandLineHelper {

    /**
     * Thrown by the constructor when StrLib.isEmpty reports the command name as empty, so getCode
     * never emits a call without a function name.
     */
    private static final String COMMAND_NOT_INFORMED_MESSAGE = 
            "JavaScriptCommandLineHelper requires a command name!";

    private static final String START_PARAMS = "(";
    private static final String END_PARAMS = ")";

    private static final String COMMA = ",";
    private static final String SEMICOLON = ";";
    private static final String SINGLE_QUOTE = "'";
    private static final String ESCAPED_SINGLE_QUOTE = "\\'";

    private static final String IF_FIRST_PART = "if (";
    private static final String IF_SECOND_PART = ") { (function() { ";
    private static final String IF_LAST_PART = " })(); }";

    private static final String NULL = "null";

    private String commandName;
    private List<String> parameters = new ArrayList<String>();
    private String condition;
    
    /**
     * inicia um helper com o Javascript.
     * @param commandName - O nome do comando JavaScript (que pode ser um ExtJS
     * "get Call")
     * @exception IllegalArgumentException: Se não for fornecido um "commandName"
     * o processamento se encerrará com esta exceção
     */
    public JavaScriptCommandLineHelper(String commandName) {
        if (StrLib.isEmpty(commandName)) {
            throw new IllegalArgumentException(COMMAND_NOT_INFORMED_MESSAGE);
        }
        this.commandName = commandName;
    }
    
    /**
     * Qualquer expressão JavaScript que resulte em um valor booleano
     * @param condition: Uma expressão JavaScript que resulte em um booleano.
     * Um valor em branco ou NULL resulta em TRUE.
     */
    public JavaScriptCommandLineHelper conditionToExecute(String condition) {
        this.condition = condition;
        return this;
    }
    
    /**
     * Adiciona um parâmetro String ao comando.  Será adicionado como um String
     * literal.  A forma truncada deste método:<br>
     * <ul><li>Se parameter é NULL, será emitido NULL<br>
     * Senão:
     * <ul><li>Alterar CR/LF
     * <li>Alterar single quotes
     * <li>Quotar o parâmetro
     * <li>Adicionar à lista de parâmetros().
     *  </ul></ul>
     * @param parameter - o valor a ser quotado
     * @return O helper para permitir encadeamento.
     */
    public JavaScriptCommandLineHelper addParameter(String parameter) {
        if (parameter != null) {
            // Line breaks become the two-character escapes \n and \r so the emitted literal stays
            // on one line.
            String value = parameter.replace("\\", "\\\\").replace("\n", "\\n");
            value = value.replace("\r", "\\r");
            // Embedded single quotes are escaped so they cannot end the literal early, e.g. it's
            // becomes 'it\'s'.
            value = SINGLE_QUOTE  
                   + value.replace(SINGLE_QUOTE, ESCAPED_SINGLE_QUOTE) 
                   + SINGLE_QUOTE;
            parameters.add(value);            
        } else {
            // A null string is emitted as the bare JavaScript null, not as the quoted text 'null'.
            parameters.add(NULL);
        }
        return this;
    }
    
    /**
     * Adiciona um parâmetro Int ao command.  Será adicionado como o valor
     * literal e não será quotado.
     * @param parameter - o valor
     * @return o helper para permitir encadeamento.
     */
     public JavaScriptCommandLineHelper addParameter (int parameter) {
        parameters.add(String.valueOf(parameter));
        return this;
     }
     
    /**
     * Adiciona um parâmetro Boolean ao comando.  Será adicionado como "false" 
     * ou "true", dependendo se o valor TRUE ou FALSE foi passado.
     * @param parameter - o valor a ser interpretado como booleano.
     * @return o helper para permitir encadeamento.
     */
     public JavaScriptCommandLineHelper addParameter (boolean parameter) {
        parameters.add(parameter? "true" : "false");
        return this;
     }

     /**
      * Adiciona um parâmetro adicional ao comando.
      * O parâmetro será renderizado como o string de um JSONObject.
      * @param parameter: o objeto, ou null.
      * Se o parâmetro é null, paraâmetro vira a String "null".
      * @return o this, para encadeamento.
      */
     public JavaScriptCommandLineHelper addParameter(JSONObject parameter) {

         if (parameter != null) {
             // The JSON text is wrapped in parentheses, e.g. {"a":1} is emitted as ({"a":1}). A
             // null object gives bare null.
             parameters.add("(" + parameter.toString() + ")");
         } else {
             parameters.add(NULL);
         }

        return this;
     }

     /**
      * Adiciona de forma adequada "anObject" como parâmetro.
      * @param anObject o objeto que será o parâmetro
      * @return o this, para encadeamento.
      */
      public JavaScriptCommandLineHelper addParameter (Object anObject){

          // The checks run in this order. Any type not listed, such as Long or Double, falls
          // through to new JSONObject(Object), which builds an object from its public getters.
          if (anObject == null) {
              parameters.add(NULL);
          } else if (anObject instanceof Integer) {
              // The casts unbox so the int, String and boolean overloads are chosen instead of
              // this method calling itself.
              addParameter((int) anObject);
          } else if (anObject instanceof String) {
              addParameter((String) anObject);
          } else if (anObject instanceof Boolean) {
              addParameter((boolean) anObject);
          } else {
              addParameter(new JSONObject(anObject));
          }

        return this;
     }

     /**
      * Retorna a forma final com o semicolon, como sendo parte do contexto
      * dela própria dentro de um JSBody.
      * @return o texto do comando.
      */
    public String getCode() {
        return getCode(true);
    }

    /**
     * Dá o código final
     * @param withEndingSemicolon: Se FALSE, não coloca o semicolon
     * final no  código.
     * @return o resultado.
     */
    public String getCode (boolean withEndingSemicolon) {

        StringBuilder code = new StringBuilder();
        code.append(commandName + START_PARAMS);
        
        // Commas go only between parameters. No parameters gives name() and one gives name(p),
        // with no trailing comma.
        for (int parameterIndex = 0; parameterIndex < parameters.size(); parameterIndex++) {
            code.append(parameters.get(parameterIndex));
            if (parameterIndex < parameters.size() - 1) {
                code.append(COMMA);
            }
        }
        
        code.append(END_PARAMS);
        if (withEndingSemicolon) {
            code.append(SEMICOLON);
        }
        
        // The condition wraps the finished call, including its semicolon, in an immediately
        // invoked function. A null or empty condition means unconditional. E.g. command f,
        // parameter 1 and condition x give if (x) { (function() { f(1); })(); }.
        if (!StrLib.isEmpty(condition)) {
            // Inserted at index 0 so the if prefix goes before the call text already built.
            code.insert(0, IF_FIRST_PART + condition + IF_SECOND_PART);
            code.append(IF_LAST_PART);
        }
        
        return code.toString();
    }
}
