/*
 * Turns pipe-delimited validation log records into HTML fragments: a styled summary table with one
 * coloured row per record, then an error section with a header and description for each failing
 * item. Callers emit printStart, then the summary records, then a one-field record that closes the
 * summary table and opens the error table, then the detail records, and finally printEnd. Each
 * summary row that reports an error links to the detail anchor named after its index.
 */
package techne.cronos.impexp;

import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateTransactionsHTMLFormatter {

  /**
   * Matches a line holding "component" followed by one or more slashes, parentheses, plus signs or
   * word characters and a colon, such as "component/grid:"; such lines are shown in bold.
   */
  private static Pattern _componentLinePattern = Pattern.compile("(\\s*)component[/(\\w+)]+:");

  public final static String NO_ERRORS_MSG = "SEM ERROS";
  
  public static final String JAVA_FILES_ENCODING = "Cp1252";
  

  private static final String STYLE = "\n" + 
      "  <style style=\"text/css\">\n" +
      "    .logTable{\n" +
      "  } \n" +
      "  .logTable th{\n" +
      "    background: #FFC000;\n" +
      "    padding:7px; border:black 1px solid;\n" +
      "  }\n" +      
      "  .logTable td{\n" +
      "    padding:7px; border:black 1px solid;\n" +
      "  }\n" +
      "  .logTable tr.error{\n" +
      "   background-color: #FF0000;\n" +
      "  }\n" +
      "  .logTable tr.ok{\n" +
      "    background-color: #92D050;\n" +
      "  }\n" +
      "  .logTable tr:hover {\n" +
      "      opacity: 0.75;\n" +
      "  }\n" +
      "  .logTable th:hover {\n" +
      "     background-color: none\n" +
      "  }\n" +
      "  .errorTable{\n" +
      "  } \n" + 
      "  .errorTable th{\n" +
      "    background-color: #FF0000;\n" +
      "  }\n" +      
      "  .errorTable tr.header{\n" +
      "    font-size: 11.0pt;\n" +
      "    font-weight: 400;\n" +
      "    font-style: normal;\n" +
      "    text-decoration: none;\n" +
      "    font-family: Calibri, sans-serif;\n" +
      "    background-color: white\n" +
      "  }\n" +      
      "  .errorTable tr.content{\n" +
      "    font-size: 9.0pt;\n" +
      "    font-weight: 400;\n" +
      "    font-style: normal;\n" +
      "    text-decoration: none;\n" +
      "    font-family: Calibri, sans-serif;\n" +
      "    background-color: white\n" +
      "  }\n" +      
      "  </style>";

  /**
   * The timestamp is evaluated once, when the class is initialised, so every report from the same
   * run shows the same time.
   */
  private static String START_SUMMARY_TABLE = 
          "\n<h1 align='center'>Sumário de Validações: " + new Date() + "</h1>" +
          "\n<table class='logTable' border='1' align='center' width='90%'>";
  private static String THEAD =
      "<thead dan> <tr><th>Index           </th><th>Aplicação       </th><th>Transação       </th><th>Módulo          </th><th>Padrão de Tela  </th><th>Erro    </th></tr></thead> <tbody>";
  private static String BODY_ITEM_TEMPLATE = "\n<tr height='20' class='%s'><td height='20'>%s</td><td>%s</td><td>%s</td><td>%s</td><td>%s</td><td>%s</td></tr>";
  private static String BODY_ITEM_HREF = "<a href='#E%s'>%s</a>";
  private static String TABLE_TAIL = "\n" + "</tbody></table>";
  /**
   * This is a format string, so "90%%" renders as a width of 90%.
   */
  private static String ERRORS_START = "\n" + "<h1 align='center'>%s</h1>\n" + "<table class='errorTable' border='1' align='center' width='90%%'>";  
  private static String ERROR_HEADER = "\n<tr class='header'><th align='left'><a name='E%s'>Item: %s - Transação: %s</a><span style='float:right'><a href='#' align='right'>TOP</a><span></th></tr>";  
  private static String ERROR_ITEM_TEMPLATE = "\n<tr class='content'><td>%s<br/></td></tr>";
  
  /**
   * Fields are split on '|' and trimmed. A summary record needs at least six fields, so "3 | App |
   * T1 | M | P | SEM ERROS" becomes a green row with no link.
   */
  public static String printRecord(String record, boolean isSummary) {
    boolean isError = false;
    StringBuffer buf = new StringBuffer(1000);
    String[] logItens = record.split("\\|");
    for (int i=0;i<logItens.length;i++){
      logItens[i]=logItens[i].trim();
    }
    
    if (isSummary){
      // Any text other than the exact no-errors message marks the row red and links the message to
      // anchor E plus field 0.
      isError = !NO_ERRORS_MSG.equals(logItens[5]);
      buf.append(String.format(BODY_ITEM_TEMPLATE, isError?"error":"ok", logItens[0], logItens[1], logItens[2], 
          logItens[3], logItens[4], isError?String.format(BODY_ITEM_HREF, logItens[0], logItens[5]):logItens[5]));
    }else{
      // A record with a single field, the error section title, closes the summary table before
      // opening the error table.
      if (logItens.length==1){
        buf.append(TABLE_TAIL).append(String.format(ERRORS_START, logItens[0]));
      }else{
        buf.append(String.format(ERROR_HEADER, logItens[0], logItens[0], logItens[1]));
        buf.append(String.format(ERROR_ITEM_TEMPLATE, getFormattedErrorDescription(logItens[2])));
      }
    }
    return buf.toString();    
  }

  /**
   * Marks component lines in bold and other lines in red, and ends each line with a break.
   * Arrays.deepToString then joins them as "[a<br/>, b<br/>]", and substring strips the brackets,
   * leaving ", " between lines.
   */
  private static String getFormattedErrorDescription(String errorDescription) {
    String newLine;
    String[] formattedErrorLines = errorDescription.split("\r\n");
    newLine = "";
    for (int i=0;i<formattedErrorLines.length;i++){
      
      Matcher matchComponent = _componentLinePattern.matcher(formattedErrorLines[i]);
      if (matchComponent.find()) {
        newLine = "<b>" +formattedErrorLines[i] + "</b>";
      }
      else
        newLine = "<font color='#FF0000'>" +formattedErrorLines[i] + "</font>";
      
      formattedErrorLines[i] = newLine + "<br/>";
    }
    newLine = Arrays.deepToString(formattedErrorLines);
    return newLine.substring(1,newLine.length()-1);
  }

  public static String printStart (){
    return STYLE  + START_SUMMARY_TABLE + THEAD;
  }
  
  /**
   * Closes whichever table is open: the summary table, or the error table once it has been opened.
   */
  public static String printEnd (){
    return TABLE_TAIL;
  }  
}
