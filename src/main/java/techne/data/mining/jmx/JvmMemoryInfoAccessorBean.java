package techne.data.mining.jmx;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the memory pools of this JVM from its platform MXBeans.
 */
public class JvmMemoryInfoAccessorBean {

	/**
	 * The valid pools, each with its current usage.
	 */
	public List<MemoryPool> getPools() {
		List<MemoryPool> list = new ArrayList<MemoryPool>();
		for (MemoryPoolMXBean bean : ManagementFactory.getMemoryPoolMXBeans()) {
			if (bean.isValid()) {
				list.add(new MemoryPool(bean.getName(), bean.getType(), bean.getUsage()));
			}
		}
		return list;
	}
}
