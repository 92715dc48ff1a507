package techne;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * Escritor de texto, com escrita identada e definição de colunas se conteúdo
 */
public class TextOutputStream {

	private PrintStream pstream;
	private int indentSize;
	private static final int INDENT_SIZE = 2;

	public TextOutputStream(PrintStream pstream, int indentSize) {
		this.pstream = pstream;
		this.indentSize = indentSize;
	}

	public TextOutputStream(PrintStream pstream) {
		this(pstream, INDENT_SIZE);
	}

	public PrintStream getPrintStream() {
		return pstream;
	}

	public int getIndentSize() {
		return indentSize;
	}

	/**
	 * True while nothing has been written on the current line, so the next print must emit the
	 * indentation first.
	 */
	private boolean flagSpaces = true;
	private int indent = 0;

	protected int getIndent() {
		return indent;
	}

	public int currentIndentSize() {
		// For example, level 3 with size 2 gives 6 spaces; unindenting below zero yields a
		// negative size and no indentation.
		return indent * indentSize;
	}

	/**
	 * Obtém string de espaços atualmente necessários de acordo com o nível de
	 * identação vigente
	 * 
	 * @return A string resultante
	 */
	public final String spaces() {
		int spaceSize = currentIndentSize();
		if (spaceSize > 0) {
			// With 6 this becomes "%1$6s", which pads a single space to six.
			String s = "%1$" + spaceSize + "s";
			return String.format(s, " ");
		}
		return "";
	}

	/**
	 * Imprime espaços se for a primeira vez desde a quebra de linha
	 */
	private void printSpaces() {
		if (!flagSpaces) {
			return;
		}
		pstream.print(spaces());
		flagSpaces = false;
	}

	/**
	 * Imprime objeto tentando colocar um tab na posição especificada.
	 * 
	 * @param obj O objeto que será visualizado.
	 * @param tabPosition A posição final onde será colocado o tab.
	 * 
	 * @return A instância corrente.
	 */
	public final TextOutputStream print(Object obj, int tabPosition) {
		// Pads the text to tabPosition columns, never truncating. Indentation counts toward that
		// width only at line start: with indent 4 and tab 10, "abc" gets 3 trailing spaces.
		String str = (obj != null) ? obj.toString() : "";
		char rightMarginChar = ' ';
		int wordSize = str.length();
		int size = tabPosition - wordSize;
		if (flagSpaces) {
			size = size - currentIndentSize();
		}
		size = (size < 0) ? 0 : size;
		char[] b = new char[size];
		java.util.Arrays.fill(b, ' ');
		String rightMargin = new String(b);
		// Goes through print(Object...), so pending indentation is written before the text.
		print(str);
		print(rightMargin);
		return this;
	}

	/**
	 * Aumenta o nível corrente de indentação.
	 */
	public final void indent() {
		indent++;
	}

	/**
	 * Diminui o nível corrente de indentação.
	 */
	public final void unindent() {
		indent--;
	}

	/**
	 * Equivalente a um PrintStream.print() com identação
	 * 
	 * @param obj As partes do objeto que será imprimido.
	 * 
	 * @see PrintStream#print(Object)
	 * 
	 * @return A instância corrente.
	 */
	public final TextOutputStream print(Object... obj) {
		for (int i = 0; i < obj.length; i++) {
			printSpaces();
			pstream.print(obj[i]);
		}
		return this;
	}

	/**
	 * Equivalente a um PrintStream.println(...) com ientação
	 * 
	 * @param obj As partes do objeto que será imprimido.
	 * 
	 * @see PrintStream#println(Object)
	 * 
	 * @return A instância corrente.
	 */
	public final TextOutputStream println(Object... obj) {
		// Each element goes on its own line, and each line gets its own indentation.
		for (int i = 0; i < obj.length; i++) {
			printSpaces();
			pstream.println(obj[i]);
			flagSpaces = true;
		}
		return this;
	}

	/**
	 * Equivalente a um PrintStream.println() com identação
	 * 
	 * @see PrintStream#println()
	 * 
	 * @return A instância corrente.
	 */
	public final TextOutputStream println() {
		pstream.println();
		flagSpaces = true;
		return this;
	}

	/**
	 * Imprime uma linha e logo aumenta a identação, para ser usado com "printu"
	 * em seguida.
	 * 
	 * @param obj As partes do objeto que será imprimido.
	 * 
	 * @see TextOutputStream#println(Object...)
	 * 
	 * @return A instância corrente.
	 */
	public final TextOutputStream printin(Object... obj) {
		// Lines print at the current level, and the indent applies to what follows.
		for (int i = 0; i < obj.length; i++) {
			println(obj[i]);
		}
		indent();
		return this;
	}

	/**
	 * Diminui a identação e imprime uma linha logo em seguida, para ser usado
	 * com "printin" antes.
	 * 
	 * @param obj As partes do objeto que será imprimido.
	 * 
	 * @see TextOutputStream#println(Object...)
	 * 
	 * @return A instância corrente.
	 */
	public final TextOutputStream printun(Object... obj) {
		// Unindents first so the closing line lines up with the line that opened the block.
		unindent();
		for (int i = 0; i < obj.length; i++) {
			println(obj[i]);
		}
		return this;
	}

	/**
	 * Diminui a identação e imprime uma linha logo em seguida, para ser usado
	 * com "printin" antes. Mesmo efeito que "printun"
	 * 
	 * @param obj As partes do objeto que será imprimido.
	 * 
	 * @see TextOutputStream#printun(Object...)
	 * 
	 * @return A instância corrente.
	 */
	public final TextOutputStream printu(Object... obj) {
		return printun(obj);
	}
}
