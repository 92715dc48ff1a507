/*
 * Turns the result of a list's fill method into paged Object[] rows for a visual list control.
 * Each record becomes [value] or [value, display], read by property name through TechneEL; in
 * paired mode the record is already an Object[] and is passed through. toPartialList cuts one page
 * from either a partially loaded list or a plain collection. findRecord finds a single record by
 * its value after coercing each value to the list's value type.
 */
package techne.control.description;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import techne.ClassLib;
import techne.DataLib;
import techne.control.description.parameter.ListDescriptionParametersBase;
import techne.data.description.ClassDescription;

/**
 * Controle (não visual) que fornece a lista para o controle visual.
 * As classes derivadas dessa classe devem definir o seu controle
 * de parâmetros e implementar (override) o método responsável
 * pelo preenchimento da lista. Esse método varia de acordo com
 * o controle visual.
 * @param P Controle de parâmetros
 * 
 */
public abstract class ListObjectDescription<P extends ListDescriptionParametersBase> extends ListDescriptionBase<P> {
	private String displayProperty;
	private String valueProperty;
	private ClassLib.TechneEL techneEl = new ClassLib.TechneEL();
	private boolean isPairedList;
	private String applicationName;
	private ClassDescription classDescription;
	private Method pojoGetDisplay;
	
	protected ListObjectDescription(
			String applicationName, 
			ClassDescription classDescription, 
			String valueProperty, 
			String displayProperty,
			int valueType,
			boolean isPairedList
			) {
		super(valueType);
		this.applicationName = applicationName;
		this.classDescription = classDescription;
		this.valueProperty = valueProperty;
		this.displayProperty = displayProperty;
		this.isPairedList = isPairedList;
		
		// The display getter is resolved once, and only for non-paired lists that have both a
		// display property and a class description.
		if (!isPairedList && displayProperty != null && 
				this.classDescription != null) {
			this.pojoGetDisplay = this.classDescription.getPojoGetMethod(displayProperty);
		}
	}
	
	public String getApplicationName() {
		return applicationName;
	}
	
	/**
	 * start is an absolute row index. For a partial list whose first row is 20 and that holds 10
	 * rows, start 25 with pageSize 10 gives fromIndex 5 and toIndex 15, clipped to 10, so rows 25
	 * to 29 are returned. A start past the end of the data makes subList throw.
	 */
	protected IPartialList<Object[]> toPartialList(Object result, int start, int pageSize) {
		if (start < 0)
			throw new IllegalArgumentException();
		
		List<Object[]> records;
		int total = 0;

		if (result instanceof IPartialList) {
			@SuppressWarnings("unchecked")
			IPartialList<Object> fillResult = (IPartialList<Object>)result;
			if (fillResult.getFirstRowIndex() > start ||
					fillResult.getFirstRowIndex() + fillResult.size() < start)
				throw new IllegalStateException("Limites inválidos de PartialList");
			int fromIndex = start - fillResult.getFirstRowIndex();
			int toIndex = fromIndex + pageSize;
			if (toIndex > fillResult.size())
				toIndex = fillResult.size();
			
			records = recToArray(fillResult.subList(fromIndex, toIndex));
			total = fillResult.getTotal();
		}
		else if (result instanceof Collection) {
			int fromIndex = start;
			int toIndex = fromIndex + pageSize;
			if (result instanceof List) { 
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>)result; 
				total = list.size();
				if (toIndex > total)
					toIndex = total;
				records = recToArray(list.subList(fromIndex, toIndex));
			}
			else {
				// A collection that is not a List is converted in full before the page is cut, so
				// total is its whole size.
				records = recToArray((Collection<?>)result);
				total = records.size();
				if (toIndex > total)
					toIndex = total;
				records = records.subList(fromIndex, toIndex);
			}
		}
		else
			throw new IllegalStateException("O tipo devolvido pelo método informado na propriedade fillMethod não é suportado");
		
		return new PartialList<Object[]>(records, start, total);
	}
	
	/**
	 * A null value matches the first record whose property is null; otherwise each property is
	 * coerced with DataLib.fixType before equals, and the first match or null is returned.
	 */
	protected Object findRecord(Object value, Collection<?> records) {
		int valueType = getValueType();
		for (Object rec: records) {
			Object v = techneEl.getValor(rec, valueProperty);
			if (value != null) {
				v = DataLib.fixType(v, valueType);
				if (value.equals(v))
					return rec;
			}
			else {
				if (v == null)
					return rec;
			}
		}
		return null;
	}
		
	private List<Object[]> recToArray(Collection<?> records) {
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		for (Object rec: records) {
			list.add(recToArray(rec));
		}
		return list;
	}
		
	protected Object[] recToArray(Object rec) {
		if (rec == null)
			return null;
		ArrayList<Object> list = new ArrayList<Object>();
	
		// In paired mode the record itself must be an Object[] and is returned without copying.
		if (this.isPairedList) {
			return (Object[])rec;
		}
		else {
			Object value = techneEl.getValor(rec, valueProperty);
			list.add(value);
			// The display column is added when the getter was resolved, or, with no class
			// description, when a display property is set and is not "_aux_".
			if (pojoGetDisplay != null ||  
					classDescription == null && 
					displayProperty != null && 
					!"_aux_".equals(displayProperty)) {
				Object display = techneEl.getValor(rec, displayProperty);
				list.add(display);
			}
		}
	
		return list.toArray();
	}
	
}
