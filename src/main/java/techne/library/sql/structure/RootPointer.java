/*
 * Holds the top of a parsed boolean expression tree together with the SQL dialect whose characters
 * are used to read it. parse runs BooleanExpressionParser with the dialect's decimal character and
 * identifier delimiters and stores the result as the single child. findRoot returns this node, so
 * it ends every upward search, and getParent throws. Printing, walking, replace and remove act on
 * that one child, while parameter and type queries go to Lib helpers over the whole tree.
 */
package techne.library.sql.structure;

import techne.library.parser.BooleanExpressionParser;

public class RootPointer extends ElementBase {

	private IElement pvRoot;
	/**
	 * Starts as CSharp; only clone and setLanguage change it, since parse creates the pointer
	 * without setting it.
	 */
	private Language language = Language.CSharp;


	/**
	 * Private constructor, so instances come only from parse or clone.
	 */
	private RootPointer() {
		super();
	}

	public IElement clone() {
		RootPointer r = new RootPointer();
		r.language = language;
		
		if (pvRoot != null) {
			r.setRoot(pvRoot.clone());
		}
		
		return r;
	}

	public Language getLanguage() {
		return language;
	}
	
	public void setLanguage(Language language) {
		this.language = language;
	}
	
	public char getDecimalChar() {
		return getDecimalChar(language);
	}
	public char getIdentifierLeftDelimiter() {
		return getIdentifierLeftDelimiter(language);
	}
	public char getIdentifierRightDelimiter() {
		return getIdentifierRightDelimiter(language);
	}

	public IElement findRoot() {
		return this;
	}

	public IElement getRoot() {
		return pvRoot;
	}

	/**
	 * Same parent rebinding as other containers: the old root loses its parent link and the new
	 * one points here.
	 */
	public void setRoot(IElement value) {
		if (pvRoot != null) {
			((ElementBase) pvRoot).setParent((IElement) null);
		}

		pvRoot = value;

		if (pvRoot != null) {
			((ElementBase) pvRoot).setParent((IElement) this);
		}
	}

	public IElement getParent() {
		throw new IllegalStateException("Operação inválida para RootPointer");
	}

	public String toString() {
		IElement root = getRoot();

		if (root == null) {
			return "";
		}

		return root.toString();
	}

	public void walk(IWalk walkFunction) {
		IElement root = getRoot();

		if (root == null) {
			return;
		}

		root.walk(walkFunction);
	}

	/**
	 * Returns the root that was replaced, so the caller still holds the detached subtree.
	 */
	public IElement replace(IElement oldElement, IElement newElement) {
		IElement root = getRoot();

		if (oldElement == root) {
			setRoot(newElement);
			return root;
		}

		throw new IllegalArgumentException("O elemento informado é inválido");
	}

	/**
	 * Clearing the only child leaves an empty tree that prints as "" and walks nothing.
	 */
	public IElement remove(IElement childElement) {
		IElement root = getRoot();

		if (childElement == root) {
			setRoot((IElement) null);
			return null;
		}

		throw new IllegalArgumentException("O elemento informado não faz parte desta operação");
	}

	public Object[] getParametersValues() {
		return Lib.GetParametersValues(this);
	}
	
	public void setParametersValues(Object[] value) {
		Lib.SetParametersValues(this, value);
	}

	public int[] getParameterTypes() {
		return Lib.GetParametersTypes(this);
	}

	public <T extends IElement> T[] selectByType(T[] t) {
		return Lib.GetElements(this, t);
	}

	public static RootPointer parse(String stream, Language language) {
		IBooleanExpression expression = BooleanExpressionParser.parse(stream,
				getDecimalChar(language),
				getIdentifierLeftDelimiter(language),
				getIdentifierRightDelimiter(language));
		RootPointer root = new RootPointer();

		root.setRoot(expression);

		return root;
	}
	
	
	/**
	 * Every dialect listed uses '.' as its decimal character. Any other Language value, including
	 * null, throws IllegalStateException.
	 */
	public static char getDecimalChar(Language language) {
		if (language == Language.CSharp) return '.';
		if (language == Language.MsSql) return '.';
		if (language == Language.Oracle) return '.';
		throw new IllegalStateException();
	}
	
	/**
	 * Brackets are used for CSharp and MsSql and double quotes for Oracle. For example, Oracle
	 * gives '"' on both the left and the right.
	 */
	public static char getIdentifierLeftDelimiter(Language language) {
		if (language == Language.CSharp) return '[';
		if (language == Language.MsSql) return '[';
		if (language == Language.Oracle) return '\"';
		throw new IllegalStateException();
	}
	
	public static char getIdentifierRightDelimiter(Language language) {
		if (language == Language.CSharp) return ']';
		if (language == Language.MsSql) return ']';
		if (language == Language.Oracle) return '\"';
		throw new IllegalStateException();
	}


}
