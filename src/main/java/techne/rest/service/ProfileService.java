/*
 * Reports the running JVM's own state as REST resources: heap and non-heap memory, CPU figures,
 * the full thread list and per-state thread counts. Memory, CPU and thread data are read from the
 * miner classes, and each thread is copied into a serialisable model object. Three endpoints wrap
 * their results in a ResponseList and turn exceptions into error lists; threadsCount instead
 * builds its response string directly.
 */
package techne.rest.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import techne.data.mining.CPUMiner;
import techne.data.mining.MemoryMiner;
import techne.data.mining.ThreadMiner;
import techne.rest.model.profile.CPU;
import techne.rest.model.profile.Memory;
import techne.rest.response.ResponseList;

@Path("/profile")
@Produces("application/json;charset=utf-8")
public class ProfileService {

	@GET
    @Path("/memory")
	public ResponseList getMemory() {
		try {
			// Heap is added before non-heap, so clients can rely on index 0 being heap and index 1
			// being non-heap.
			Memory memHeap = MemoryMiner.getHeap();
			Memory memNonHeap = MemoryMiner.getNonHeap();			
			List<Memory> list = new ArrayList<>();
			list.add(memHeap);
			list.add(memNonHeap);
			return new ResponseList(list);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}
	
	@GET
    @Path("/cpu")
	public ResponseList getCPU() {
		try {
			CPU cpu = CPUMiner.getCPU();
			List<CPU> list = new ArrayList<>();
			list.add(cpu);
			return new ResponseList(list);
		} catch (Exception e) {
			return new ResponseList(e);
		}
	}
	
	@GET
	@Path("/threads")
	public ResponseList getThreads() {
		try {
			// The model class is fully qualified because the simple name Thread here means
			// java.lang.Thread.
			List<techne.rest.model.profile.Thread> list = new ArrayList<>();
			Thread[] threads = ThreadMiner.getAllThreads();
			for (Thread t : threads) {
				techne.rest.model.profile.Thread thread = new techne.rest.model.profile.Thread();
				// The id is sent as a string, and the stack trace is flattened into one bracketed
				// text by Arrays.deepToString.
				thread.setId(String.valueOf(t.getId()));
				thread.setName(t.getName());
				thread.setState(t.getState().name());
				thread.setPriority(t.getPriority());
				thread.setStackTrace(Arrays.deepToString(t.getStackTrace()));
				list.add(thread);
			}
			return new ResponseList(list);
		} catch (Exception e) {
			return new ResponseList(e);
		}		
	}

	/**
	 * Has no try/catch, so any exception from ThreadMiner reaches the JAX-RS runtime instead of
	 * becoming an error ResponseList.
	 */
	@GET
	@Path("/threadsCount")
	public String getThreadsCount() {
		Thread[] threads = ThreadMiner.getAllThreads();
		Thread[] blocked = ThreadMiner.filterThreadsByState(threads, Thread.State.BLOCKED);
		Thread[] waiting = ThreadMiner.filterThreadsByState(threads, Thread.State.WAITING);
		Thread[] timeWaiting = ThreadMiner.filterThreadsByState(threads, Thread.State.TIMED_WAITING);
		Thread[] runnable = ThreadMiner.filterThreadsByState(threads, Thread.State.RUNNABLE);
		Thread[] nnew = ThreadMiner.filterThreadsByState(threads, Thread.State.NEW);
		Thread[] terminated = ThreadMiner.filterThreadsByState(threads, Thread.State.TERMINATED);
		Thread[] daemons = ThreadMiner.filterDaemons(threads);
		// Builds the body by hand with String.format, and its keys are unquoted. With 10 threads
		// of which 3 are daemons, the body starts "{success:true, threadsCount: {total: 10,
		// daemons: 3,".
		return String.format("{success:true, threadsCount: {total: %d, daemons: %d, blocked:%d, waiting:%d, timeWaiting:%d, runnable:%d, new:%d, terminated:%d} }", threads.length, daemons.length, blocked.length, waiting.length, timeWaiting.length, runnable.length, nnew.length, terminated.length);
	}
}
