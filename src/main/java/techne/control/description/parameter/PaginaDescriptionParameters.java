/*
 * Converts the request values of the declared page parameters into typed objects and keeps them by
 * name for lookup. Only parameters present in the request are converted, each from its first value
 * and using the parameter's declared type. A parse failure is rethrown unchecked.
 */
package techne.control.description.parameter;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import techne.StrLib;
import techne.control.base.Parametro;
import techne.control.description.DescriptionInput;

public class PaginaDescriptionParameters extends DescriptionParameters {

		public PaginaDescriptionParameters(DescriptionInput input) {
		super(input);
	}

	public PaginaDescriptionParameters(DescriptionInput input, List<Parametro> parametros) {

		this(input);
		if (parametros != null) {
			Map<String, String[]> requestParameters = input.getParameterMap();
			for(Parametro p : parametros) {
				String nome = p.getNome();
				if(!requestParameters.containsKey(nome)) {
					continue;
				}
				String strValue = requestParameters.get(nome)[0];
				Object valor;
				try {
					valor = StrLib.typeInvariantValue(strValue, p.getTipo());
				} catch (ParseException e) {
					throw new RuntimeException(e);
				}
				map.put(nome, valor);
			}
		}
	}

	/**
	 * Field initializers run inside the constructor that calls super, so the map exists before the
	 * second constructor's loop fills it.
	 */
	private Map<String, Object> map = new HashMap<String,Object>();

	public boolean containsParameter(String name) {
		return map.containsKey(name);
	}

	public boolean hasParameters() {
		return map != null && !map.isEmpty();
	}

	public Object getParameter(String name) {
		return map.get(name);
	}


}
