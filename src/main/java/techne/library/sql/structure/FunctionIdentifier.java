/*
 * Function-call leaf with a name and an argument list held in an ExpressionCollection created for
 * this node. It renders as name(arg1, arg2) and walks the arguments in list order. Arguments are
 * replaced by reference identity, and removing any argument drops the whole call from its parent.
 */
package techne.library.sql.structure;

import java.util.Iterator;

public class FunctionIdentifier extends ExpressionTerminal {

	public FunctionIdentifier(String name) {

		super();

		this.name = name;
		this.parameters = new ExpressionCollection(this);

	}

	public IElement clone() {

		// The new call starts with an empty argument list, and each argument is cloned into it, so
		// the two calls share no argument nodes.
		FunctionIdentifier f = new FunctionIdentifier(this.name);
		ExpressionCollection p = f.getParameters();

		Iterator<?> i = this.parameters.iterator();
		while(i.hasNext())
			p.add(((IElement) i.next()).clone());

		return f;

	}

	private String name;

	public String getName() {

		return this.name;

	}

	public void setName(String value) {

		this.name = value;

	}

	private ExpressionCollection parameters;

	public ExpressionCollection getParameters() {

		return this.parameters;

	}

	public String toString() {

		StringBuffer b = new StringBuffer();
		Iterator<?> i = this.parameters.iterator();

		while(i.hasNext()) {
			IExpression expr = (IExpression) i.next();

			// The separator goes before every item but the first, so three arguments give "a, b,
			// c" and none gives "f()".
			if(b.length() > 0)
				b.append(", ");

			b.append(expr.toString());
		}

		return (this.name == null ? "<null>" : this.name) +
				"(" + b.toString() + ")";

	}

	public void walk(IWalk walkFunction) {

		super.walk(walkFunction);

		Iterator<?> i = this.parameters.iterator();
		while(i.hasNext()) {
			IExpression expr = (IExpression) i.next();
			expr.walk(walkFunction);
		}

	}

	public IElement replace(IElement oldElement, IElement newElement) {

		for(int i=0; i < this.parameters.size(); i++)
			if(this.parameters.get(i) == oldElement) {
				// The argument is swapped at the same position, so argument order is kept.
				this.parameters.set(i, newElement);

				return Lib.GetRoot(this);
			}

		throw new IllegalArgumentException("O elemento informado n\u00e3o faz parte desta opera\u00e7\u00e3o");

	}

	/**
	 * Without one of its arguments the call cannot stand, so the whole function is removed from
	 * its parent.
	 */
	public IElement remove(IElement childElement) {

		for(int i=0; i < this.parameters.size(); i++)
			if(this.parameters.get(i) == childElement)
				return this.remove();

		throw new IllegalArgumentException("O elemento informado n\u00e3o faz parte desta opera\u00e7\u00e3o");

	}

}
