/*
 * Carries one thread's id, name, state, priority and stack trace as flat XML attributes.
 * Everything is text except the numeric priority.
 */
package techne.rest.model.profile;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A java.lang.Thread as the profile resource returns it; inside this package the name shadows
 * java.lang.Thread.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Thread {

	/**
	 * The id is stored as a String, so it is written exactly as given, with no numeric formatting.
	 */
	@XmlAttribute
	private String id;

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String state;

	/**
	 * A primitive: an unset priority is written as 0.
	 */
	@XmlAttribute
	private int priority;

	/**
	 * The whole trace is held in one String attribute rather than as a list of frames.
	 */
	@XmlAttribute
	private String stackTrace;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

}
