/*
 * Validates customized page XML files of one or more application packages against their FABRICA
 * counterparts and writes an HTML report. main loads the named packages, collects matching XML
 * files with getFiles, then for each package runs validate (validatePage plus validateXml per
 * file) and/or a TechneUpdate run, then parseLogs. Errors pass through two text files in the
 * working directory: validationerrors.txt, filled by writeErrorsToFile, and updateexceptions.txt,
 * filled by appendToFile. parseLogs reads both, groups lines by page name, deletes them and builds
 * the report. The static importPath, PADTELA_CUSTOM and the two report lists are shared state, so
 * this call order matters.
 */
package techne.cronos.impexp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import techne.ConnectionInfo;
import techne.JavaAppLib;
import techne.StrLib;
import techne.Tree;
import techne.XmlLib;
import techne.control.base.Classes;
import techne.control.description.TransacaoDescription;
import techne.control.description.TransacaoDescriptionCache;
import techne.cronos.PadTela;
import techne.cronos.xml.TransacaoLayoutXmlWriter;
import techne.data.description.ApplicationDescription;
import techne.layout.db.ILayoutConnection;
import techne.layout.db.LayoutConnection;

/**
 * Valida dados importados
 */
public class ValidateData {

    /**
     * Root of the imported data, set once from -data in main before getFiles, validatePage and
     * parseLogs read it; may be null if -data is absent.
     */
    private static String importPath;
    /**
     * Reassigned by validatePage for every page from that page's pad, then used to strip the pad
     * directory from the page path to find the ancestor file.
     */
    private static PadTela PADTELA_CUSTOM;
    /**
     * Columns of one summary row: index, aplicacao, transacao, modulo, pad and status ("ERRO" or
     * "SEM ERROS").
     */
    private static String LOG_OUTPUT_FORMAT                     = "%-5s | %-20s | %-40s | %-20s | %-20s | %s %n";
    /**
     * Detail block of a failed row: index, transacao, then the HTML lines collected for that page.
     */
    private static String EXCEPTION_OUTPUT_FORMAT               = "%-5s | %s    | %n%n%s";
    /**
     * Same text as the status literal parseLogs writes for rows with no errors.
     */
    public static final String NO_ERRORS_MSG = "SEM ERROS";
    /**
     * These lists are static and are cleared at the start of each parseLogs call, so each report
     * holds only the rows of its own package. Meanwhile index restarts at 1 on each call.
     */
    private static ArrayList<String> loggedLines = new ArrayList<String>();
    /**
     * One entry per page with errors, aligned by index with the matching row in loggedLines.
     */
    private static ArrayList<String> errorMsgs = new ArrayList<String>();


    /**
     * Reads options as a map: -data, connection options, -packages (required), -type, -pads and
     * -op.
     */
    public static void main(String[] args) throws Throwable {
        long begin = System.currentTimeMillis();
        PrintStream log = System.out;

        // With no arguments at all, prints the usage resource and exits with -1.
        if (args.length < 1) {
            JavaAppLib.printResource(System.out, "techne/cronos/impexp/ValidateData.txt");
            System.exit(-1);
        }

        Map<String, String> margs = JavaAppLib.getArgumentsMap(args);

        importPath = margs.get("data");

        ConnectionInfo connectionInfo = ConnectionInfo.get(margs);
        // Registers the connection under jdbc/Cronos before any application or database lookup
        // below.
        connectionInfo.register("jdbc/Cronos");

        // Ler apenas as aplicacoes informadas em -packages
        String argPackages = margs.get("packages");
        if (StrLib.isEmpty(argPackages)) {
            throw new RuntimeException("Argumento -packages não informado");
        }
        // Split on commas without trimming, so "a, b" yields a package named " b".
        String[] applicationPackages = argPackages.split(",");


        for (String applicationPackage : applicationPackages) {
            // All packages are loaded before the wrapper classes are cleared on every loaded
            // application.
            ApplicationDescription.createFromXml(applicationPackage, importPath, log);
        }
        for (ApplicationDescription application : ApplicationDescription.getApplications()) {
            application.clearPaginaWrapperClass();
        }

        String type = margs.get("type");
        String[] types;
        // Missing or "all" type selects trans, block and menu; otherwise the comma list is used as
        // given.
        if (type == null || "all".equalsIgnoreCase(type)) {
            types = new String[] {"trans", "block", "menu"};
        } else {
            types = type.split(",");
        }

        /** Obter dados -pads para validacao */
        String pad = margs.get("pads");
        String[] pads;
        // An absent or empty -pads value defaults to the single pad CUSTOM.
        if (pad == null || "".equalsIgnoreCase(pad)) {
           pads = new String[] {"CUSTOM"};
        } else {
            pads = pad.split(",");
        }


        String op = margs.get("op");

        // op "v" validates only, "u" updates only, "all" does both; any other value does neither,
        // but parseLogs still writes a report.
        if (StrLib.isEmpty(op)){
            op = "all";
        }

        /** Encontrar arquivos */
        for (String applicationPackage : applicationPackages) {
            // Fresh lists are built from the arrays for every package; the map holds each file
            // with the pad it matched.
            HashMap<File, String> files = getFiles(applicationPackage, new ArrayList<String>(Arrays.asList(types)), log, new ArrayList<String>(Arrays.asList(pads)));

            /** Validando arquivos */
            if ("v".equals(op) || "all".equals(op)) {
                validate(applicationPackage, files);
            }
            /** Update para logar erros do update */
            if ("u".equals(op) || "all".equals(op)) {
                // Runs the update for this package and then calls rollback on the layout
                // connection; exceptions logged into updateexceptions.txt are read by parseLogs.
                TechneUpdate updater = new TechneUpdate(importPath, log);
                updater.update(applicationPackage, true);
                LayoutConnection.get().rollback();
            }
            // parseLogs consumes and deletes both log files, so the next package starts with empty
            // logs.
            parseLogs(files);
        }

        double elapsedSeconds = (System.currentTimeMillis() - begin) / 1000.0;
        System.out.format("Tempo gasto : %s segundos\n", elapsedSeconds );
    }

    @SuppressWarnings("resource")
	private static void parseLogs(Map<File, String> files) throws UnsupportedEncodingException, FileNotFoundException {

        File file = new File("validationerrors.txt");
        HashMap<String, ArrayList<String>> errorsByKey = null;
        HashMap<String, ArrayList<String>> updateErrorsByKey = null;
        // Row counter; it increments before each file, so rows are numbered from 1 in the map's
        // iteration order, which is not sorted.
        int index = 0;
        loggedLines.clear();
        errorMsgs.clear();
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String currentKey = null;
                Integer errorcount = 1;
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.startsWith("#")) {
                        // The key is the text after the last space, so "# Processando T1" from
                        // writeErrorsToFile gives "T1".
                        currentKey = line.substring(line.lastIndexOf(" ") + 1);
                        if (errorsByKey == null) {
                            errorsByKey = new HashMap<String, ArrayList<String>>();
                        }
                        if (!errorsByKey.containsKey(currentKey)) {
                             errorsByKey.put(currentKey, new ArrayList<String>());
                        }
                        errorsByKey.get(currentKey).add("<h2 style='color:#000000'>Erros de Validação:</h2>");
                        // Numbering restarts at 1 for every page block.
                        errorcount = 1;
                    } else if (errorsByKey.containsKey(currentKey) && !" ".equals(line) && !line.isEmpty()){
                        errorsByKey.get(currentKey).add("<font color='#000000'>" + errorcount + " - " + "</font>" + line + "<br/>");
                        errorcount++;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
               if (file.exists() && file.isFile()) {
                   // The log is deleted even when reading failed, so its entries are not reread
                   // for the next package.
                   file.delete();
               }
            }
        }

        file = new File("updateexceptions.txt");

        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String currentKey = null;
                Integer errorcount = 1;
                String line;
                while ((line = br.readLine()) != null) {
                    if (line.startsWith("Processando")) {
                        // The key is the file name without extension taken from the path
                        // appendToFile wrote, e.g. "Processando x/trans/M/T1.xml" gives "T1"; the
                        // line needs both a slash and a dot.
                        currentKey = line.substring(line.lastIndexOf("/") + 1,  line.lastIndexOf("."));
                        if (updateErrorsByKey == null) {
                            updateErrorsByKey = new HashMap<String, ArrayList<String>>();
                        }
                        if (!updateErrorsByKey.containsKey(currentKey)) {
                             updateErrorsByKey.put(currentKey, new ArrayList<String>());
                        }
                        updateErrorsByKey.get(currentKey).add("<h2 style='color:#000000; margin-top:0.37em; margin-top:0.37em;'>Erros de Update:</h2>");
                        errorcount = 1;
                    } else if (updateErrorsByKey.containsKey(currentKey) && !" ".equals(line) && !line.isEmpty()){
                        // Stack trace headers such as "java.lang.X: msg" get a number; "at ..."
                        // frames and lines of exceptions outside java packages are only indented.
                        if(line.startsWith("java")) {
                            updateErrorsByKey.get(currentKey).add("<font color='#000000'>" + errorcount + " - " + line + "</font>");
                            errorcount++;
                        } else {
                            updateErrorsByKey.get(currentKey).add("&emsp;" + line);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
               if (file.exists() && file.isFile()) {
                   file.delete();
               }
            }
        }

        HashMap<String, ArrayList<String>> allErrors = new HashMap<String, ArrayList<String>>();

      // Validation lines go in first; update lines for the same page are appended after them.
      if (errorsByKey != null) {
          allErrors.putAll(errorsByKey);
      }

      if (updateErrorsByKey != null) {
          for (Entry<String, ArrayList<String>> entry : updateErrorsByKey.entrySet()) {

              if (!allErrors.containsKey(entry.getKey())) {
                  allErrors.put(entry.getKey(), entry.getValue());
              } else {

                  for (String s : entry.getValue()) {
                      allErrors.get(entry.getKey()).add(s);
                  }
              }

          }
      }

      for(File f : files.keySet()) {
          index++;
          String path = f.getPath();
          // Splitting on "/" assumes slash separators in the file path.
          String[] tokens = path.split("/");
          // Page name is the file name without extension, matching the keys built above.
          String transacao = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
          // Each row carries the pad that getFiles matched for its file.
          String padTela = files.get(f);
          String modulo;
          String aplicacao;
          // Block files get no module; aplicacao is the first segment after importPath, e.g.
          // importPath "imp/dados" (2 segments) and "imp/dados/pkg/data/block/B.xml" give
          // tokens[2] = "pkg"; with no importPath it is tokens[0].
          if(path.contains("/block/")) {
              modulo = "-";
              aplicacao = tokens[importPath == null ? 0 : new File(importPath).getPath().split("/").length];
          } else {
              // For a/b/trans/M/CUSTOM/T.xml with pad CUSTOM, modulo is M and aplicacao is a; for
              // a/b/trans/M/T.xml the same two values come from one segment less.
              if(tokens[tokens.length - 2].equals(padTela)) {
                  // .../trans/<modulo>/<pad>/<transacao>.xml
                  modulo = tokens[tokens.length -3];
                  aplicacao = tokens[tokens.length -6];
              } else {
                  // .../trans/<modulo>/<transacao>.xml
                  modulo = tokens[tokens.length -2];
                  aplicacao = tokens[tokens.length -5];
              }
          }

          // A page is an error row only if some log block used exactly its file name as key.
          if(allErrors.containsKey(transacao)) {
              StringBuilder sb = new StringBuilder();
              loggedLines.add(String.format(LOG_OUTPUT_FORMAT, index, aplicacao, transacao, modulo, padTela, "ERRO"));
              for (String s : allErrors.get(transacao)) {
                  sb.append(s + "<br/>");
              }
              errorMsgs.add(String.format(EXCEPTION_OUTPUT_FORMAT, index, transacao, sb.toString()));
          } else {
              loggedLines.add(String.format(LOG_OUTPUT_FORMAT, index, aplicacao, transacao, modulo, padTela, "SEM ERROS"));
          }
      }

        boolean isSummary = true;

        Date dt = new Date();
        // The name uses the current date down to the minute, with hh as the 12-hour field.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_hh_mm");
        // Report text is encoded in Cp1252.
        try (PrintStream out = new PrintStream(new FileOutputStream("ValidationResults_" + sdf.format(dt) + ".html"), false, "Cp1252")) {
            out.print(ValidateTransactionsHTMLFormatter.printStart());
            for (String linha : loggedLines) {
                out.print(ValidateTransactionsHTMLFormatter.printRecord(linha, isSummary));
            }


            // The error section appears only if at least one page failed; its header counts failed
            // pages against all rows.
            if (!errorMsgs.isEmpty()) {
                String errorHeader = "Lista de Erros: " + errorMsgs.size() + " pagina(s) com erro(s) do total de " + loggedLines.size() + " pagina(s).";
                System.out.printf("\n" + ">> " + errorHeader + "\n");
                out.print(ValidateTransactionsHTMLFormatter.printRecord(errorHeader, !isSummary));
                for (String linha : errorMsgs) {
                    out.print(ValidateTransactionsHTMLFormatter.printRecord(linha, !isSummary));
                }
            }

            out.print(ValidateTransactionsHTMLFormatter.printEnd());
        }
        System.out.println("stop");
    }

    /**
     * Builds two DOM documents for one page, the custom one (doc) and its FABRICA ancestor
     * (ancest), compares them with validateXml and appends any errors to validationerrors.txt. If
     * the page's transaction exists in the database, each of the two comes from its stored
     * description when one exists and from the XML file otherwise; if not, both come from files,
     * the ancestor being the page path with "/<pad>/" removed.
     */
    private static void validatePage(String applicationPackage, File page, String pad) throws SQLException {
        String[] tokens = page.getPath().split("/");

        PADTELA_CUSTOM = PadTela.get(pad);
        String modulo;

        // Removes only the last extension: "T1.v2.xml" becomes "T1.v2".
        String pagina = tokens[tokens.length -1].split("\\.(?=[^\\.]+$)")[0];

        // Both branches read the third segment from the end; for .../M/CUSTOM/T.xml that is M.
        if(tokens[tokens.length -2].equals(pad)) {
            modulo = tokens[tokens.length -3];
        } else {
            modulo = tokens[tokens.length -3];
        }
        ApplicationDescription.ApplicationInfoXml xmlApplicationInfo = ApplicationDescription.ApplicationInfoXml.read(applicationPackage, importPath);

        /** Buscar trandescription no banco, se existir ler o banco, senao, ler a partir do xml */
        Document doc = null, ancest = null;

        try {
        // "trans" is matched as a substring and tested before "/block/"; block pages build no
        // documents, so they are never compared.
        if (page.getPath().contains("trans")) {
            UUID transId = TransacaoDescription.queryTransId(xmlApplicationInfo.aplicacao, modulo, pagina);
            if (transId != null) {
                Classes.initFromDatabase(importPath, PadTela.FABRICA);
                ILayoutConnection cn = LayoutConnection.get();
                // Walks the pad tree built from the database pads and this page's pad; only
                // FABRICA and the current custom pad are used, other pads are passed over.
                Tree<PadTela> padroes = PadTela.createTree(cn.queryPadroes(), PadTela.get(pad));
                // Both start as empty documents, so if the tree lacks one of the two pads that
                // side is compared as having no components.
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                ancest = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                for (PadTela padrao : padroes) {
                    if (padrao.equals(PadTela.FABRICA)) {
                        TransacaoDescription transDescription = TransacaoDescription.getTransacaoDescription(xmlApplicationInfo.aplicacao, modulo, pagina, padrao);
                        if (transDescription != null) {
                            ancest = TransacaoLayoutXmlWriter.createDocument(transDescription);
                            System.out.println("FABRICA VEIO DO BANCO MESMO");
                        } else {
                            // Without a stored FABRICA description the ancestor is the same path
                            // minus the pad directory, e.g. .../M/CUSTOM/T.xml becomes
                            // .../M/T.xml.
                            ancest = XmlLib.parseXml(page.getPath().replace("/" + PADTELA_CUSTOM + "/", "/"));
                        }
                        String nome = transDescription != null ? transDescription.getNome() : " SEM DESCRIPTION ";
                        String path = padrao.equals(PadTela.FABRICA) ? page.getPath().replace("/CUSTOM/", "/") : page.getPath();
                        System.out.println("veio do bacon " + pagina + "\t\t" + path + "\t" + nome);
                    } else {
                        if (padrao.equals(PADTELA_CUSTOM)) {
                            TransacaoDescription transDescription = TransacaoDescription.getTransacaoDescription(xmlApplicationInfo.aplicacao, modulo, pagina, padrao);
                            if (transDescription != null) {
                                doc = TransacaoLayoutXmlWriter.createDocument(transDescription);
                                System.out.println("CUSTOM VEIO DO BANCO MESMO");
                            } else {
                                doc = XmlLib.parseXml(page);
                            }
                            String nome = transDescription != null ? transDescription.getNome() : " SEM DESCRIPTION ";
                            String path = padrao.equals(PadTela.FABRICA) ? page.getPath().replace("/CUSTOM/", "/") : page.getPath();
                            System.out.println("veio do bacon " + pagina + "\t\t" + path + "\t" + nome);
                        }
                    }
                }
            } else {
                doc = XmlLib.parseXml(page);
                System.out.println("LIB - PAGINA CUSTOM \t\t" +  page.getPath());
                String caminho = page.getPath().replace("/" + PADTELA_CUSTOM + "/", "/");
                // The ancestor is read from the pad-less path; validation runs only if both
                // documents end up non-null.
                ancest = XmlLib.parseXml(caminho);
                if(ancest != null) {
                    System.out.print("LIB - PAGINA ANCEST \t\t" + caminho + "\n");
                }

            }
        } else if (page.getPath().contains("/block/") ) {
            /** VALIDAR BLOCOS */
            System.out.println("bloco");
        }


            ArrayList<String> errors = null;
           if(doc != null && ancest != null) {
               errors = validateXml(doc, ancest );
        }
            if (errors != null && !errors.isEmpty()) {
                writeErrorsToFile(pagina, errors);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is logged as the page's error, so the page is not reported as "SEM ERROS".
            try {
                writeErrorsToFile(pagina, new ArrayList<String>(Arrays.asList(e.toString())));
            } catch (IOException e1) {
                throw new RuntimeException(e1);
            }
        }
    }

    /**
     * Appends one block to validationerrors.txt: a "# Processando <trans>" header whose last word
     * parseLogs uses as key, the error lines, then blank lines that parseLogs skips. The file is
     * opened in append mode, so blocks from several pages accumulate until parseLogs deletes it.
     */
    private static void writeErrorsToFile(String trans, ArrayList<String> errors) throws IOException{
        FileWriter fw = new FileWriter("validationerrors.txt", true);
        BufferedWriter out = new BufferedWriter(fw);
        PrintWriter pWriter = new PrintWriter(out, true);
        pWriter.println("# Processando " + trans);

        for (String str : errors) {
            pWriter.println(str);
        }
        pWriter.println("\n");
        pWriter.close();
    }

    /**
     * Compares components by their nome attribute; when two components share a name, the later one
     * in document order wins. Reported rules: the ancestor has more components than the custom
     * page, a FABRICA component is missing in custom, its classe differs, or a property present in
     * both has the same value. Errors come out in HashMap order, not document order.
     */
    private static ArrayList<String> validateXml(Document custom, Document ancest) {
        HashMap<String, Element> cCustom = new HashMap<String, Element>();
        HashMap<String, Element> cFabrica = new HashMap<String, Element>();
        ArrayList<String> erros = new ArrayList<String>();

        for (Node aux : XmlLib.selectNodesByName(custom, "componente")) {
            if(aux.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element)aux;
                cCustom.put(e.getAttribute("nome"), e);
            }
        }

        for (Node aux : XmlLib.selectNodesByName(ancest, "componente")) {
            if(aux.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element)aux;
                cFabrica.put(e.getAttribute("nome"), e);
            }
        }

        /** COMPONENTE - Mais componentes no Produto (pai) do que em Customizacao (pontinhos) */
        if(cFabrica.size() > cCustom.size()) {
            // A count check only; components named differently on each side are caught by the
            // per-name loop below.
            erros.add("Produto com mais componentes que Customizacao");
        }

        for (Entry<String, Element> entry :  cFabrica.entrySet()) {
            String nome = entry.getKey();
            Element componente = entry.getValue();
            if(cCustom.containsKey(nome)) {
                Element componenteCustom = cCustom.get(nome);

                /** COMPONENTE - Mesmas classes */
                if(!componente.getAttribute("classe").equals(componenteCustom.getAttribute("classe"))) {
                    erros.add("Componente " + nome + " está com classes(tipo de controle) diferentes em Produto e Customizacao");
                }

                // Properties are read only when the FABRICA component has child nodes; otherwise
                // both maps stay empty and no property is compared.
                HashMap<String, String> props   = new HashMap<String, String>();
                if(componente.getFirstChild() != null) {
                    props   = XmlLib.getPropertyMap(componente);
                }

                HashMap<String, String> propsCustom = new HashMap<String, String>();
                if(componente.getFirstChild() != null) {
                    propsCustom = XmlLib.getPropertyMap(componenteCustom);
                }

                for (Entry<String, String> prop :  props.entrySet()) {
                    String key = prop.getKey();
                    String value = prop.getValue();
                    if(propsCustom.containsKey(key)){
                        /** PROPERTY - Valor igual entre custom e produto (se for customizado o valor deve mudar) */
                        if(propsCustom.get(key).equals(prop.getValue())) {
                            erros.add("Propriedade " + key + " do componente " + nome + " com valor igual entre Produto e Customizacao" +
                                    " (" + value + ")");
                        }
                    }
                }

            } else {
                // Components present only in custom are not reported.
                erros.add("Componente " + nome + " esta em Fabrica mas não em Custom");
            }
        }
        return erros;
    }

    /**
     * Recursively collects .xml files under importPath/<package>/data/ and maps each to a pad from
     * padroes whose text occurs in its path. Pad and type are matched as substrings of the whole
     * path. When several pads match, the last one in the list is kept, e.g. pads "CUSTOM,X" on a
     * path holding both map the file to X.
     */
    private static HashMap<File, String> getFiles(String applicationPackage, ArrayList<String> type, PrintStream log, ArrayList<String> padroes) {
        File dataDir = new File(importPath, applicationPackage + "/data/");
        Iterator<File> iter = FileUtils.iterateFiles(dataDir, new String[]{"xml"}, true);
        HashMap<File, String> files = new HashMap<File, String>();

        while (iter.hasNext()) {
            File f = iter.next();

            for (String pad : padroes) {
                /** ACEITAR APENAS ARQUIVOS DOS PRODUTOS SELECIONADOS PARA VALIDACAO */
                if(f.getPath().contains(pad)) {
                    /** FILTRA O TIPO DOS XMLS */
                    if (f.getPath().contains("trans") && type.contains("trans")) {
                        // Putting the same file again for another type only rewrites the same pad.
                        files.put(f, pad);
                    }
                    if (f.getPath().contains("block") && type.contains("block")) {
                        files.put(f, pad);
                    }
                    if (f.getPath().contains("menu") && type.contains("menu")) {
                        files.put(f, pad);
                    }
                }
            }
        }

        return files;
    }


    /**
     * Validates every collected file with the pad it was matched to; an SQLException on one page
     * is printed and the loop goes on.
     */
    private static void validate(String applicationPackage, HashMap<File, String> files) {
        Iterator<Entry<File, String>> it = files.entrySet().iterator();

        while (it.hasNext()) {
            Entry<File, String> aux = it.next();
            try {
                validatePage(applicationPackage, aux.getKey(), aux.getValue());
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // Runs after every page, failed or not, so the cache is emptied between pages.
                TransacaoDescriptionCache.removeAll();
            }
        }
    }

    /**
     * Acrescenta a excecao e o arquivo processado ao log updateexceptions.txt
     *
     * @param e excecao ocorrida
     * @param filePath caminho do arquivo que estava sendo processado
     */
    public static void appendToFile(Exception e, String filePath) {
        // Opened in append mode; parseLogs keys this block by the file name in filePath, so that
        // name must equal the page's file name for the errors to reach its row.
        try {
            FileWriter fw = new FileWriter("updateexceptions.txt", true);
            BufferedWriter out = new BufferedWriter(fw);
            PrintWriter pWriter = new PrintWriter(out, true);
            pWriter.append("Processando " + filePath + "\n");
            // The stack trace's first line usually starts with the exception class, which
            // parseLogs numbers when it begins with "java".
            e.printStackTrace(pWriter);
            pWriter.append("\n");
            pWriter.close();
        } catch (Exception ie) {
            // A failure to write the log stops the run instead of losing the exception.
            throw new RuntimeException("Não foi possivel escrever a excecao em log", ie);
        }
    }
}
