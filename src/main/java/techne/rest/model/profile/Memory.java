package techne.rest.model.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One memory area of the JVM ("heap" or "nonHeap"), in bytes.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Memory {

	@XmlAttribute
	private String label;

	/**
	 * The committed size.
	 */
	@XmlAttribute
	private long size;

	@XmlAttribute
	private long used;

	/**
	 * -1 when the maximum is undefined.
	 */
	@XmlAttribute
	private long max;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getUsed() {
		return used;
	}

	public void setUsed(long used) {
		this.used = used;
	}

	public long getMax() {
		return max;
	}

	public void setMax(long max) {
		this.max = max;
	}

}
