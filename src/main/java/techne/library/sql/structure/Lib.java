/*
 * Static helpers over the element tree: finding the root, collecting nodes of one type through a
 * walk, generic replace and remove, binding values to "?" parameters, and ranking nodes by
 * precedence. The parameter helpers all rely on GetElements, so they see parameters in the same
 * walk order.
 */
package techne.library.sql.structure;

import java.util.ArrayList;

import techne.ArrayLib;

public class Lib {

	/**
	 * Climbs parent links until there is no parent or the parent is a RootPointer, which acts as
	 * the stop above the top node. A null argument or a RootPointer itself is rejected.
	 */
	public static IElement GetRoot(IElement element) {
		IElement cur = element;

		if(cur == null)
			throw new IllegalArgumentException();

		if(cur instanceof RootPointer)
			throw new IllegalArgumentException();

		while(cur.getParent() != null && !(cur.getParent() instanceof RootPointer))
			cur = cur.getParent();

		return cur;
	}

	@SuppressWarnings({ "unchecked" })
	public static <T extends IElement> T[] GetElements(IElement root, T[] t) {

		GetElementsClass<T> g = new GetElementsClass<T>(root);

		return g.Exec(t);

	}

	private static class GetElementsClass<T extends IElement> implements IWalk {

		private IElement root;
		private ArrayList<IElement> list;
		@SuppressWarnings("rawtypes")
		private Class c;

		public GetElementsClass(IElement root) {

			this.root = root;

		}

		@SuppressWarnings("unchecked")
		public T[] Exec(T[] t) {

			// The component type of the given array becomes the filter, so subclasses are
			// collected too. Passing new X[0] lets toArray allocate an array of the right size.
			this.c = t.getClass().getComponentType();
			this.list = new ArrayList<IElement>();

			this.root.walk(this);

			return (T[]) this.list.toArray(t);

		}

		@SuppressWarnings("unchecked")
		public void exec(IElement element) {

			if(c.isAssignableFrom(element.getClass()))
				this.list.add(element);

		}

	}

	public static IElement replace(IElement oldElement, IElement newElement) {
		// A null replacement means removal; that case is handled before the old element is checked
		// for null.
		if(newElement == null)
			return Lib.remove(oldElement);
		else if(oldElement == null)
			throw new IllegalArgumentException();

		return oldElement.getParent().replace(oldElement, newElement);
	}

	public static IElement remove(IElement element) {
		if(element.getParent() == null)
			return null;

		if(element.getParent() instanceof LogicOperation) {
			LogicOperation parent = (LogicOperation) element.getParent();

			// The sibling takes the parent's place, so removing A from "A AND B" leaves just B
			// where the AND stood.
			if(element == parent.getLeftExpression())
				return Lib.replace(parent, parent.getRightExpression());
			else if(element == parent.getRightExpression())
				return Lib.replace(parent, parent.getLeftExpression());
			else
				throw new RuntimeException();
		}
		else if(element.getParent() instanceof ExpressionOperation) {
			ExpressionOperation parent = (ExpressionOperation) element.getParent();

			// An operand cannot leave half an operation, so the whole arithmetic operation is
			// removed, repeating this logic one level up.
			return Lib.replace(parent, null);
		}
		else
			throw new UnsupportedOperationException();
	}

	public static void SetParametersValues(IElement rootElement, Object[] values) {

		ParameterIdentifier[] parameters = Lib.GetElements(rootElement, new ParameterIdentifier[0]);
		// Values are matched to parameters by position in walk order, so the two counts must agree
		// exactly.
		if(parameters.length != values.length)
			throw new IllegalArgumentException("O número de valores informados (" + values.length +
					") difere do número de parâmetros (" + parameters.length + ")");

		for(int n = 0; n < parameters.length; n++)
			parameters[n].setValue(values[n]);

	}

	public static Object[] GetParametersValues(IElement rootElement) {

		ArrayList<Object> array = new ArrayList<Object>();

		ParameterIdentifier[] parameters = Lib.GetElements(rootElement, new ParameterIdentifier[0]);

		for(int i=0; i < parameters.length; i++)
			array.add(parameters[i].getValue());

		return array.toArray();

	}

	public static int[] GetParametersTypes(IElement rootElement) {

		ArrayList<Integer> array = new ArrayList<Integer>();

		ParameterIdentifier[] parameters = Lib.GetElements(rootElement, new ParameterIdentifier[0]);

		for(int i=0; i < parameters.length; i++)
			array.add(Integer.valueOf(parameters[i].getType()));

		return ArrayLib.toIntArray(array);

	}

	/**
	 * Open parenthesis on the left gives 1 against null, 0 against a close, otherwise -1. Open on
	 * the right gives 0 after a close, otherwise -1. Otherwise the priorities are subtracted, and
	 * a tie becomes 1: AND against OR gives 217 - 215 = 2, OR against AND gives -2, and two sums
	 * give 1.
	 */
	public static int priorityCompare(IElement leftElement, IElement rightElement) {

		int result;

		if(leftElement == null && rightElement == null)
			result = 0;
		else if(leftElement instanceof ParenthesesOpenElement) {

			if(rightElement == null)
				result = 1;
			else if(rightElement instanceof ParenthesesCloseElement)
				result = 0;
			else
				result = -1;

		}
		else if(rightElement instanceof ParenthesesOpenElement) {

			if(leftElement instanceof ParenthesesCloseElement)
				result = 0;
			else
				result = -1;

		}
		else {

			int dif = priority(leftElement) - priority(rightElement);
			
			if(dif == 0)
				result = 1;
			else
				result = dif;
				
		}

		return result;

	}

	/**
	 * null ranks 0, and any node outside the listed kinds throws with its class name. AND ranks
	 * above OR and * above +.
	 */
	private static int priority(IElement element) {

		if(element == null)
			return 0;

		// 100
		if(element instanceof ParenthesesOpenElement || element instanceof ParenthesesCloseElement)
			return 150;
		// 200
		else if(element instanceof BooleanExpressionBase) {
			if(element instanceof BooleanOperation) {

				if(element instanceof LogicOperation) {
					LogicOperator op = ((LogicOperation) element).getOperation();
					if(op == LogicOperator.Or)
						return 215;
					else if(op == LogicOperator.And)
						return 217;

				}
				else if(element instanceof NotOperation)
					return 230;
				else if(element instanceof CompareOperation || element instanceof BetweenOperation || element instanceof InOperation)
					return 260;

			}
			else if(element instanceof BooleanTerminal)
				return 280;
		}
		// 300
		else if(element instanceof ExpressionBase) {
			if(element instanceof ExpressionOperation) {

				ExpressionOperator op = ((ExpressionOperation) element).getOperation();
				if(op == ExpressionOperator.Sum || op == ExpressionOperator.Subtract)
					return 333;
				else if(op == ExpressionOperator.Multiply || op == ExpressionOperator.Divide)
					return 337;

			}
			else if(element instanceof ExpressionTerminal)
				return 370;

		}

		throw new UnsupportedOperationException(element.getClass().getName());

	}

}
