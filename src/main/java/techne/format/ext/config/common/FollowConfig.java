package techne.format.ext.config.common;

/**
 * Pairs a client-side key with the reference it follows and an optional format; serialised with
 * the config that holds it.
 */
public class FollowConfig {

	public String key;
	public String reference;
	public String format;

	public void setKey(String key) {
		this.key = key;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
