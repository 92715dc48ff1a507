/*
 * Wraps a @name@ page-parameter reference and fixes its SQL type at construction by looking the
 * name up in the page's parameter list. Without a page the type stays VARCHAR; with one, an
 * unknown name throws IllegalStateException.
 */
package techne.wrapper;

import java.sql.Types;

import techne.control.base.Parametro;
import techne.control.base.Root;
import techne.library.sql.structure.PageParameterIdentifier;

public class PageParameterIdentifierWrapper implements IClientReference {
	
	private int getDataType(Root pagina) {
		// The found entry is cast to Parametro, so the parameter list is expected to hold only
		// Parametro objects.
		Parametro parametro = (Parametro) pagina.getParametros().find(getId());
		
		if (parametro == null) {
			throw new IllegalStateException("O parâmetro \"" + getId() + "\" referenciado não existe na página.");
		}
		
		return parametro.getTipo();
	}
	
	public static PageParameterIdentifierWrapper wrap(PageParameterIdentifier pageParameterIdentifier, Root pagina) {
		return new PageParameterIdentifierWrapper(pageParameterIdentifier.getId(), pagina);
	}
	
	private String parameterName;
	
	public String getId() {
		return parameterName;
	}
	
	private int dataType = Types.VARCHAR;
	
	@Override
	public int getDataType() {
		return dataType;
	}
	
	@Override
	public int getMaxLength() {
		return 0;
	}
	
	/**
	 * parameterName must be assigned first, because getDataType(pagina) reads it through getId().
	 */
	public PageParameterIdentifierWrapper(String parameterName, Root pagina) {
		this.parameterName = parameterName;
		
		if (pagina != null) {
			dataType = getDataType(pagina);
		}
	}
	
	@Override
	public String toString() {
		return String.format("@%s@", parameterName);
	}
}
