/*
 * Turns parsed SQL expression terminals into IReference objects collected in a ReferenceInfo. wrap
 * dispatches on the terminal's concrete type to the matching per-type wrapper, recurses through
 * function parameters, and turns literals into references that return a fixed value. wrapAll folds
 * wrap over an array with join, so references keep the terminals' order.
 */
package techne.wrapper;

import java.util.ArrayList;
import java.util.List;

import techne.control.base.Componente;
import techne.control.base.Root;
import techne.control.description.Descriptor;
import techne.layout.ComponenteTree;
import techne.library.sql.structure.AlphaNumericIdentifier;
import techne.library.sql.structure.ColumnValueIdentifier;
import techne.library.sql.structure.ControlIdentifier;
import techne.library.sql.structure.DateTimeIdentifier;
import techne.library.sql.structure.ExpressionCollection;
import techne.library.sql.structure.ExpressionTerminal;
import techne.library.sql.structure.FunctionIdentifier;
import techne.library.sql.structure.IElement;
import techne.library.sql.structure.NullIdentifier;
import techne.library.sql.structure.NumericIdentifier;
import techne.library.sql.structure.PageParameterIdentifier;
import techne.library.sql.structure.ReservedVariableIdentifier;
import techne.library.sql.structure.SessionVariableIdentifier;
import techne.library.sql.structure.StringIdentifier;
import techne.library.sql.structure.UserInfoIdentifier;

public class WrapLib {

	public static ReferenceInfo wrap(ExpressionTerminal obj, Componente componente, Descriptor descriptor) {
		// Without a descriptor, root and componentes stay null and are still passed to the
		// wrappers that take them.
		Root root = descriptor != null ? (Root) descriptor.getRoot() : null;
		ComponenteTree componentes = descriptor != null ? descriptor.getComponentes() : null;
		List<IReference> references = new ArrayList<>();
		List<FunctionWrapper> funcWrappers = null;
		if (obj instanceof ControlIdentifier) {
			references.add(ControlIdentifierWrapper.wrap((ControlIdentifier)obj, componente, descriptor));
		} else if (obj instanceof PageParameterIdentifier) {
			references.add(PageParameterIdentifierWrapper.wrap((PageParameterIdentifier) obj, root));
		} else if (obj instanceof UserInfoIdentifier) {
			references.add(UserInfoIdentifierWrapper.wrap((UserInfoIdentifier) obj));
		} else if (obj instanceof ColumnValueIdentifier) {
			references.add(ColumnValueIdentifierWrapper.wrap((ColumnValueIdentifier) obj, componente, descriptor));
		} else if (obj instanceof SessionVariableIdentifier) {
			references.add(SessionVariableIdentifierWrapper.wrap((SessionVariableIdentifier) obj));
		} else if (obj instanceof ReservedVariableIdentifier) {
			references.add((IReference) ReservedVariableIdentifierWrapper.wrap((ReservedVariableIdentifier) obj, componente, componentes));
		} else if (obj instanceof NotInformedIdentifier) {
			references.add(NotInformedIdentifierWrapper.wrap((NotInformedIdentifier) obj));
		} else if (obj instanceof FunctionIdentifier) {
			// Each parameter is wrapped recursively and joined in order, so nested functions
			// contribute their own references and function wrappers before this one is added.
			FunctionIdentifier fido = (FunctionIdentifier) obj;
			ReferenceInfo result = new ReferenceInfo(new ArrayList<IReference>());
			ExpressionCollection parameters = fido.getParameters();
			// Every parameter element is cast to ExpressionTerminal; any other element type throws
			// ClassCastException.
			for (IElement iElement : parameters) 
				result = result.join(wrap((ExpressionTerminal) iElement, componente, descriptor));
			funcWrappers = result.getFunctionsApplied();
			// The bounds 0 and size minus 1 span every reference gathered from the parameters, so
			// three single-reference parameters give 0 and 2, while no parameters give 0 and -1.
			funcWrappers.add(new FunctionWrapper(fido.getName(), 0, result.getReferences().size() - 1));
			return result;
		} else if (obj instanceof NumericIdentifier
				|| obj instanceof StringIdentifier
				|| obj instanceof AlphaNumericIdentifier
				|| obj instanceof DateTimeIdentifier
				|| obj instanceof NullIdentifier) {
			// Numeric and date-time literals supply getValue, string and alphanumeric literals
			// supply getId, and NullIdentifier yields null.
			Object value;
			if (obj instanceof NumericIdentifier) 
				value = ((NumericIdentifier) obj).getValue();
			else if (obj instanceof StringIdentifier) 
				value = ((StringIdentifier) obj).getId();
			else if (obj instanceof AlphaNumericIdentifier)
				value = ((AlphaNumericIdentifier) obj).getId();
			else if (obj instanceof DateTimeIdentifier)
				value = ((DateTimeIdentifier) obj).getValue();
			else
				value = null;
			// The anonymous reference captures the literal value once and returns the same object
			// on every call.
			references.add(new IServerReference() {
				@Override
				public Object getValue() {
					return value;
				}
			});
		} else
			throw new UnsupportedOperationException(String.format("Tipo não suportado em WrapLib.wrap(): %s", obj != null ? obj.getClass().getName() : "null"));
		// Only the function branch builds function wrappers, so funcWrappers is null here.
		return new ReferenceInfo(references, funcWrappers);		
	}
	
	/**
	 * An empty array returns a ReferenceInfo with no references.
	 */
	public static ReferenceInfo wrapAll(ExpressionTerminal[] terminals, Componente componente, Descriptor descriptor) {
		ReferenceInfo result = new ReferenceInfo(new ArrayList<IReference>());
		for (int i = 0; i < terminals.length; i++) {
			result = result.join(wrap(terminals[i], componente, descriptor));
		}
		return result;
	}
	
}
