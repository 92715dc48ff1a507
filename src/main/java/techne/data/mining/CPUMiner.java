/*
 * Snapshots the JVM's available processor count and system load average from the platform bean
 * into a CPU model; the load average is negative when unavailable.
 */
package techne.data.mining;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import techne.rest.model.profile.CPU;

public class CPUMiner {

	public static CPU getCPU() {
		OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();

		CPU cpu = new CPU();
		cpu.setAvailableProcessors(bean.getAvailableProcessors());
		cpu.setSystemLoadAverage(bean.getSystemLoadAverage());

		return cpu;
	}
}
