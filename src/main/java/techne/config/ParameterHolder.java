package techne.config;

import techne.config.source.ParameterSource;

/**
 * A named parameter read from its source on every call, so a holder created before the source is
 * filled (e.g. before the context init parameters are applied) still sees the later value. A
 * missing value gives the default.
 */
public class ParameterHolder {

	private final String name;
	private final String def;
	private final ParameterSource source;

	public ParameterHolder(String name, String def, ParameterSource source) {
		this.name = name;
		this.def = def;
		this.source = source;
	}

	public ParameterHolder(String name, ParameterSource source) {
		this(name, null, source);
	}

	public String getValue() {
		String value = source.getProperty(name);
		return value != null ? value : def;
	}

	public String getStringValue() {
		return getValue();
	}

	/**
	 * True only for "true" in any case.
	 */
	public boolean getBooleanValue() {
		return Boolean.parseBoolean(getValue());
	}

	/**
	 * Null when there is neither value nor default; a value that is no number throws
	 * NumberFormatException.
	 */
	public Integer getIntegerValue() {
		String value = getValue();
		return value != null ? Integer.valueOf(value) : null;
	}
}
