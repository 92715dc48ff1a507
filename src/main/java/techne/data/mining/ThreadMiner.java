package techne.data.mining;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.PlatformManagedObject;
import java.lang.management.ThreadInfo;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ThreadMiner {

	/**
	 * Every live thread of the JVM.
	 */
	public static Thread[] getAllThreads() {
		return Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
	}

	public static Thread[] filterThreadsByState(Thread[] threads, Thread.State state) {
		List<Thread> list = new ArrayList<Thread>();
		for (Thread t : threads) {
			if (t.getState() == state) {
				list.add(t);
			}
		}
		return list.toArray(new Thread[list.size()]);
	}

	public static Thread[] filterDaemons(Thread[] threads) {
		List<Thread> list = new ArrayList<Thread>();
		for (Thread t : threads) {
			if (t.isDaemon()) {
				list.add(t);
			}
		}
		return list.toArray(new Thread[list.size()]);
	}

	/**
	 * A full thread dump in the form of jstack: each thread with its state, the lock it waits for
	 * and its whole stack.
	 */
	public static String getThreadDump() {
		StringBuilder sb = new StringBuilder();
		for (ThreadInfo ti : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
			sb.append(String.format("\"%s\" Id=%d %s", ti.getThreadName(), ti.getThreadId(), ti.getThreadState()));
			if (ti.getLockName() != null) {
				sb.append(" on ").append(ti.getLockName());
			}
			if (ti.getLockOwnerName() != null) {
				sb.append(String.format(" owned by \"%s\" Id=%d", ti.getLockOwnerName(), ti.getLockOwnerId()));
			}
			sb.append(String.format("%n"));
			for (StackTraceElement ste : ti.getStackTrace()) {
				sb.append(String.format("\tat %s%n", ste));
			}
			sb.append(String.format("%n"));
		}
		return sb.toString();
	}

	/**
	 * Dumps the live objects of the heap in hprof form through the HotSpot diagnostic bean (only
	 * HotSpot JVMs have it) into a temporary file, and returns its bytes.
	 */
	@SuppressWarnings("unchecked")
	public static byte[] dumpHeap2Bytes() throws IOException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Class<?> beanClass = Class.forName("com.sun.management.HotSpotDiagnosticMXBean");
		Object bean = ManagementFactory.getPlatformMXBean((Class<? extends PlatformManagedObject>) beanClass);
		Method dumpHeap = beanClass.getMethod("dumpHeap", String.class, boolean.class);

		File file = File.createTempFile("heap", ".hprof");
		// The bean refuses to write over an existing file.
		file.delete();
		try {
			dumpHeap.invoke(bean, file.getAbsolutePath(), true);
			return Files.readAllBytes(file.toPath());
		} finally {
			file.delete();
		}
	}
}
