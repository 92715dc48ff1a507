package techne.data.mining.jmx;

import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;

/**
 * One memory pool of the JVM (e.g. "G1 Eden Space", heap) with its usage at the time it was read.
 */
public class MemoryPool {

	private final String name;
	private final MemoryType type;
	private final MemoryUsage usage;

	public MemoryPool(String name, MemoryType type, MemoryUsage usage) {
		this.name = name;
		this.type = type;
		this.usage = usage;
	}

	public String getName() {
		return name;
	}

	public MemoryType getType() {
		return type;
	}

	public MemoryUsage getUsage() {
		return usage;
	}

	/**
	 * E.g. "G1 Eden Space (Heap memory): used 12288K, committed 26624K, max -1K"; a max of -1 means
	 * undefined.
	 */
	@Override
	public String toString() {
		return String.format("%s (%s): used %dK, committed %dK, max %dK", name, type, usage.getUsed() / 1024,
				usage.getCommitted() / 1024, usage.getMax() < 0 ? -1 : usage.getMax() / 1024);
	}
}
