/*
 * Holds a database sequence's name and numeric settings for XML output by JAXB, with the owning
 * schema kept out of the XML. Sequences sort by name through a shared comparator.
 */
package techne.rest.model.db;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Sequence {

	@XmlTransient
	private Schema schema;
	
	/**
	 * Starts as an empty string rather than null, so the comparator can uppercase a sequence whose
	 * name was never set.
	 */
	@XmlAttribute
	private String name = new String();
	/**
	 * Boxed Integers stay null when a setting was not filled in, and JAXB leaves null attributes
	 * out of the XML.
	 */
	@XmlAttribute
	private Integer min;
	@XmlAttribute
	private Integer max;
	@XmlAttribute
	private Integer currentValue;
	@XmlAttribute
	private Integer incrementBy;
	@XmlAttribute
	private Integer cacheSize;
	/**
	 * Written under the field name isCycle, since JAXB maps fields here rather than the
	 * isCycle/setCycle accessors.
	 */
	@XmlAttribute
	private boolean isCycle;
	
	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public Integer getIncrementBy() {
		return incrementBy;
	}

	public void setIncrementBy(Integer incrementBy) {
		this.incrementBy = incrementBy;
	}

	public Integer getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(Integer cacheSize) {
		this.cacheSize = cacheSize;
	}

	public Integer getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(Integer currentValue) {
		this.currentValue = currentValue;
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	@Override
	public String toString() {
		// Reads catalog and name from the schema, so the schema must be set before calling.
		return String.format("catalog:%s,schema:%s, name:%s", schema.getCatalog(),schema.getName(), name);
	}
	
	/**
	 * Ascending, case-insensitive order by name.
	 */
	public static Comparator<Sequence> SequenceNameComparator = new Comparator<Sequence>() {

		@Override
		public int compare(Sequence t1, Sequence t2) {

			String TName1 = t1.getName().toUpperCase();
			String TName2 = t2.getName().toUpperCase();
			//ascending order
			return TName1.compareToIgnoreCase(TName2);
		}

	};
	
}
