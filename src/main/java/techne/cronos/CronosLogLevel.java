/*
 * Defines the java.util.logging level CRONOSDB with value 100, which is 200 below FINEST (300) and
 * so finer.
 */
package techne.cronos;

import java.util.logging.Level;

public class CronosLogLevel extends Level {
	private static final long serialVersionUID = -8568855696760784829L;
	public CronosLogLevel(String name, int value) {
		super(name, value);
	}
	public final static Level CRONOSDB = new CronosLogLevel("CRONOSDB",Level.FINEST.intValue()-200);
}
