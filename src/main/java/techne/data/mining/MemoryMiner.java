/*
 * Reads heap and non-heap usage from the platform MemoryMXBean. getHeap and getNonHeap return it
 * as Memory objects holding committed size, used bytes, max and a label. getMemoryState returns it
 * as a one-line text summary in whole megabytes. main prints the raw MemoryUsage values.
 */
package techne.data.mining;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

import techne.rest.model.profile.Memory;

public class MemoryMiner {

	public static Memory getHeap(){
		MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
		MemoryUsage heap = bean.getHeapMemoryUsage();

		Memory mem 	= new Memory();
		// The committed amount, meaning memory currently reserved for the JVM, becomes the size,
		// not the maximum.
		mem.setSize(heap.getCommitted());
		mem.setUsed(heap.getUsed());
		// MemoryUsage reports max as -1 when no limit is defined, and that value is passed through
		// unchanged.
		mem.setMax(heap.getMax());
		mem.setLabel("heap");

		return mem;

	}
	
	public static Memory getNonHeap(){
		MemoryMXBean bean = ManagementFactory.getMemoryMXBean();
		MemoryUsage nonHeap = bean.getNonHeapMemoryUsage();

		Memory mem 	= new Memory();
		mem.setSize(nonHeap.getCommitted());
		mem.setUsed(nonHeap.getUsed());
		mem.setMax(nonHeap.getMax());
		mem.setLabel("nonHeap");

		return mem;

	}

	static Long toMegs(Long n){
		// Integer division truncates: 1,572,864 bytes gives 1, and a max of -1 gives 0.
		return n/(1024*1024);
	}

	public static String getMemoryState(){
		String state 			= "";
		
		MemoryMXBean bean 	= ManagementFactory.getMemoryMXBean();
		MemoryUsage heap 	= bean.getHeapMemoryUsage();
		
		
		state	+= "HEAP: ";
		state	+= "[USAGE: "+toMegs(heap.getUsed());
		// FREE is committed minus used, so it is free space within the memory already reserved,
		// not space left before max.
		state	+= ", FREE: "+toMegs(heap.getCommitted()-heap.getUsed());
		state 	+= ", TOTAL: "+toMegs(heap.getCommitted());
		state 	+= ", MAX: "+toMegs(heap.getMax());
		state 	+= "];";
		
		
		MemoryUsage nonHeap = bean.getNonHeapMemoryUsage();
		// The non-heap part is labelled PERM and has no TOTAL field, unlike the heap part.
		state	+= " PERM: ";
		state	+= "[USAGE: "+toMegs(nonHeap.getUsed());
		state	+= ", FREE: "+toMegs(nonHeap.getCommitted()-nonHeap.getUsed());
		state 	+= ", MAX: "+toMegs(nonHeap.getMax());
		state 	+= "]";
		
		return state;
		
	}
	
	
	public static void main(String[] args) {
		
		
		MemoryMXBean bean 	= ManagementFactory.getMemoryMXBean();
		MemoryUsage heap 	= bean.getHeapMemoryUsage();
		System.out.println(heap);
		MemoryUsage nonheap = bean.getNonHeapMemoryUsage();
		System.out.println(nonheap);
		
	}
	
	


}
