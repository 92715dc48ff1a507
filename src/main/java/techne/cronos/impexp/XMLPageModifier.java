package techne.cronos.impexp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import techne.JavaAppLib;
import techne.XmlLib;

/**
 * Classe responsável por fornecer uma estrutura padronizada para a realização
 * de leitura/alterações/comparações nos arquivos XML de transações.
 * 
 * Para implementar o comportamento específico para cada solução necessária é
 * preciso implementar o método <code>doMyBusiness(File arquivo, Document Doc, List<Node> selectedNodes)</code>, que
 * deve conter o bloco de códigos para a respectiva demanda em questão.
 * 
 * Deve-se ter em mente que a classe já fornece os meios para a leitura/alterações/salvamentos desejados
 * desde que sejam fornecidos adequadamente no ato da instanciação.
 */
public abstract class XMLPageModifier {
  // Constantes
  protected static final String HELP = "techne/cronos/impexp/XMLPageModifier.txt";

  // Membros de instancia
  private String _path;
  private String _xpathExpression;
  private boolean _replaceFile;
  private ArrayList<File> _transacoes = new ArrayList<File>();
  private List<ChangedItem> _changedFiles = new ArrayList<ChangedItem>();

  /**
   * Construtor. Os arquivos encontrados não são substituídos.
   * 
   * @param path caminho do arquivo ou diretório a ser analisado.
   * @param xPathExpression expressão que deverá ser buscada nos nos XML. Exemplo "//TFormulario".
   */
  public XMLPageModifier(String path, String xPathExpression) {
    // By default findings are only reported and no file is written.
    this(path, xPathExpression, false);
  }

  /**
   * Construtor.
   * 
   * @param path caminho do arquivo ou diretório a ser analisado. 
   * @param xPathExpression expressão que deverá ser buscada nos nos XML. Exemplo "//TFormulario".
   * @param replaceFile informa se o objeto deverá realizar as alterações ou não.
   */
  public XMLPageModifier(String path, String xPathExpression, boolean replaceFile) {
    if (path == null || "".equals(path)) {
      throw new IllegalStateException("Parâmetro path não pode ser vazio ou nulo.");
    }
    if (xPathExpression == null || "".equals(xPathExpression)) {
      throw new IllegalStateException("Parâmetro xPathExpression não pode ser vazio ou nulo.");
    }

    _path = path;
    _xpathExpression = xPathExpression;
    _replaceFile = replaceFile;
    // The file list is fixed here; files added under the path later are not seen by execute.
    fillUpTransacoes(new File(_path));
  }

  /**
   * Método para inicializar os argumentos de linha de comando.
   * Sem argumentos, imprime a ajuda e encerra a aplicação.
   *    
   * @param args argumentos do método main.
   * @return Map: argumentos padrões de interesse para a análise a ser executada.
   */
  public static Map<String,String> initialize(String[] args) {
    // With no arguments the JVM exits with -1 after printing the help, so the return is not
    // reached.
    if (args.length < 1) {
      JavaAppLib.printResource(System.out, HELP);
      System.exit(-1);
    }
    return JavaAppLib.getArgumentsMap(args);
  }

  /**
   * Método de execução padrão da classe.
   */
  public final void execute() {
    if (_transacoes.isEmpty()) {
      System.out.printf("Não há arquivos no caminho informado: %s.%n", _path);
      return;
    }
    printHeader(" INICIANDO ANÁLISES ", 206);
    String canonicalPath = null;
    String result = null;
    Document doc = null;
    // Reused for every file; all three slots are set again before each print.
    Object[] args = new Object[3];
    List<Node> selectedNodes = null;
    List<ChangedItem> changedItems = null;
    int iter = 0;

    for (File transacao: _transacoes) {
      iter++;
      // Reset per file, so a file with no selected nodes neither saves nor reports the previous
      // file's items.
      changedItems = new ArrayList<ChangedItem>();
      // Transforma arquivo em path canônico para realizar parse
      try{
        canonicalPath = transacao.getCanonicalPath();
      } catch (IOException e) {
        System.out.printf("Erro de I/O ao determinar o caminho do arquivo %s.%n", transacao.getName());
        // Skipped files print no progress line but still count in iter.
        continue;
      }
      // Realiza parse para gerar objeto Document
      try {
        doc = XmlLib.parseXml(canonicalPath);
        if (doc == null) {
          System.out.printf("Arquivo %s não encontrado.%n", canonicalPath);
          continue;
        }
      } catch (Exception e) {
        System.out.printf("Erro no parse de arquivo %s%n", canonicalPath);
        continue;
      }
      result = "[%s] - Analisando transação: %s%s%n";
      // Truncated percentage of files visited; the 1st of 3 gives 33%.
      args[0] = (int)((iter/(double)_transacoes.size())*100) + "%";
      args[1] = transacao.getName();
      args[2] = "";
      // Only documents with a "transacao" or "bloco" element reach doMyBusiness. Others are
      // reported and left untouched.
      if ((doc.getElementsByTagName("transacao").getLength() <= 0) && (doc.getElementsByTagName("bloco").getLength() <= 0)) {
        args[2] = " => Não é um XML de transação válido";
      }
      else {
        // Seleciona nodos com expressões xpath
        selectedNodes = XmlLib.selectNodes(doc, _xpathExpression);
        // doMyBusiness must return a non-null list, since isEmpty is called on it.
        if (!selectedNodes.isEmpty()) {
          // Realiza o comportamento específico das classe derivadas
          changedItems = doMyBusiness(transacao, doc, selectedNodes);          
        }
        // Realiza salvamento do arquivo caso realizada alguma mudança, boolean replaceFile e item mudado
        if (!changedItems.isEmpty()) {
          // Items are recorded even when the file is not rewritten, so the summary lists findings
          // in read-only mode too.
          if (_replaceFile) {
            replaceFile(transacao, doc); 
          }
          // Lista de itens alterados
          _changedFiles.addAll(changedItems);
        }
      }
      System.out.printf(result, args);
    }
    printSummary();
  }

  
  /*
   * Método para que seja possível a sumarização dos itens alterados
   */
  private void printSummary() {
    // Column widths 40, 70 and 100 match ChangedItem.toString, whose 46 + ":" + 23 fills the
    // 70-wide column.
    String headers = String.format("%-40s | %-70s | %-100s%n", "Transação", "Controle Id", "Motivo");
    printHeader(" RESUMO ", headers.length());  
    System.out.printf("ARQUIVOS MODIFICADOS EM:%s%n%n", _path);
    if (_changedFiles.size() > 0) {
      System.out.printf(headers);  
    }
    for(ChangedItem item: _changedFiles) {
      System.out.print(item.toString());
    }
    String msg = _replaceFile ? "atualizado(s)" : "encontrado(s)";
    // The first count is of ChangedItem entries, so a file with several items counts more than
    // once.
    System.out.printf("%nExiste(m) %d arquivo(s) %s de %d informado(s).%n%n", _changedFiles.size(), msg, _transacoes.size());
  }

  /**
   *  Método privado que apenas cosmetiza o cabeçalho das respostas obtidas no método execute.
   * @param headerName nome do cabeçalho.
   * @param length tamanho do resultado do conteúdo no cabeçalho, ficando de acordo com o tamanho.
   */
  private void printHeader(String headerName, int length) {
    System.out.printf("%n%n");
    // length/2 dashes go on each side, so the line is about length plus the name.
    for (int i=0;i<length/2;i++) {
      System.out.printf("-");
    }
    System.out.printf(headerName);
    for (int i=0;i<length/2;i++) {
      System.out.printf("-");
    }
    System.out.printf("%n%n");

  }

  /**
   * Método padrão para salvar as alterações realizadas no arquivo
   * @param transacao arquivo original
   * @param doc arquivo XML corrigido
   */
  public static void replaceFile(File transacao, Document doc) {
    // The original file is overwritten in place. An IOException is rethrown unchecked and ends
    // execute for all remaining files.
    String absPath = transacao.getAbsolutePath();
    File file = new File(absPath);
    try (FileOutputStream out = new FileOutputStream(file)) {
      // Writes with the encoding from the file's XML declaration; getXmlEncoding returns null when
      // the declaration has none.
      XmlLib.print(doc, doc.getXmlEncoding(), out);    
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }


  /**
   * Método que carregará o ArrayList com todos os arquivos XML do diretório informado.
   * 
   * Para cada diretório interno encontrado o método fillUpTransacoes será chamado recursivamente 
   * preenchendo a lista interna de _transacoes que será utilizada pelo método <code>execute</code>.
   * 
   * @param file File inicial que deverá ser analisado.
   */
  private void fillUpTransacoes(File file) {
    // Se o arquivo for um diretório o mesmo deverá ser navegado para buscar
    // novos arquivos.
    if (file.isDirectory()) {
      // A path naming a single file is handled below. The
      // ".xml" check is case-sensitive, and listFiles order is not defined, so processing order
      // may vary.
      File[] files = new File(file.getPath()).listFiles();
      if (files == null) {
        return;
      }
      File target = null;
      for (int i=0; i < files.length; i++) {
        target = files[i];
        if (target.isDirectory()) {
          // Método recursivo, então todo sbdiretório enviará seu conteúdo aqui.
          fillUpTransacoes(target);
        }
        else if ((target.isFile()) && (target.getName().endsWith(".xml"))) {
          _transacoes.add(files[i]);
        }
      }
    }
    else if ((file.isFile()) && (file.getName().endsWith(".xml"))) {
      _transacoes.add(file);
    }
  }

  /**
   * Metodo abstrato que será responsável por conter os respectivos bloco de código
   * de análise e/ou modificação nos XMLs a ser realizados pelas classes que 
   * utilizarem da XMLPageModifier.
   * 
   * @param transacao arquivo original que poderá ser parcialmente alterado
   * @param doc arquivo XML original
   * @param selectedNodes nodos encontrados para serem analisados/alterados
   * 
   * @return lista dos itens alterados/encontrados na transação
   */
  public abstract List<ChangedItem> doMyBusiness(File transacao, Document doc, List<Node> selectedNodes);

  /**
   * Classe interna para manter as informações de arquivos alterados facilitando o sumário final
   *
   */
  class ChangedItem {
    private String transacaoName;
    private String classeId;
    private String controleId;
    private String changeReason;

    public String getTransacaoName() {
      return transacaoName;
    }
    public String getClasseId() {
      return classeId;
    }
    public String getControleId() {
      return controleId;
    }
    public String getChangeReason() {
      return changeReason;
    }
    
    public ChangedItem(String transacaoName, String classeId, String controleId, String changeReason) {
      this.transacaoName = transacaoName;
      this.classeId = classeId;
      this.controleId = controleId;
      this.changeReason = changeReason;
    }
    
    public String toString() {
      // 46 + 1 + 23 = 70 keeps class and control id within the "Controle Id" column of
      // printSummary.
      return String.format("%-40s | %-46s:%-23s | %-100s%n", transacaoName, classeId, controleId, changeReason);
    }
  }
}
