/*
 * Prints to standard output each MemoryPool that a new JvmMemoryInfoAccessorBean returns from
 * getPools, one per line.
 */
package techne.data.mining.jmx;

import java.util.List;

public class Main {
	
	public static void main(String[] args) throws Exception {
		JvmMemoryInfoAccessorBean mi = new JvmMemoryInfoAccessorBean();
		List<MemoryPool> mis = mi.getPools();
		for (MemoryPool mp: mis) {
			System.out.println(mp);
		}
	}
}
