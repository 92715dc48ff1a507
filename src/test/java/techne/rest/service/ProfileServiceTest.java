/*
 * Checks ProfileService against the live figures of this JVM. A daemon thread parked on a latch
 * makes a known WAITING thread, which is then found by name in getThreads and counted in the
 * getThreadsCount text. Memory and CPU are compared with Runtime.
 */
package techne.rest.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import techne.rest.model.profile.CPU;
import techne.rest.model.profile.Memory;
import techne.rest.response.ResponseList;

/**
 * The /profile resources read the figures of this JVM.
 */
class ProfileServiceTest {

	@Test
	void threadsWithTheirStateAndCounts() throws Exception {
		// With a count of 1, the thread waits until the finally block counts down.
		CountDownLatch fim = new CountDownLatch(1);
		Thread espera = new Thread(() -> {
			try {
				fim.await();
			} catch (InterruptedException e) {
			}
		}, "profile-espera");
		// Daemon, so it cannot keep the JVM alive if the test ends before countDown.
		espera.setDaemon(true);
		espera.start();
		try {
			// Polls until the thread is really parked; right after start it may still be NEW or
			// RUNNABLE, and the state assertion would race.
			while (espera.getState() != Thread.State.WAITING) {
				Thread.sleep(10);
			}
			ProfileService service = new ProfileService();
			ResponseList r = service.getThreads();
			assertTrue(r.isSuccess());
			techne.rest.model.profile.Thread t = null;
			for (Object o : r.getList()) {
				if (((techne.rest.model.profile.Thread) o).getName().equals("profile-espera")) {
					t = (techne.rest.model.profile.Thread) o;
				}
			}
			assertEquals(String.valueOf(espera.getId()), t.getId());
			assertEquals("WAITING", t.getState());
			assertTrue(t.getStackTrace().contains("CountDownLatch.await"), t.getStackTrace());

			// Groups 1–4 are total, daemons, waiting and runnable. The minimums count this thread
			// and the parked one: total ≥ 2, daemons ≥ 1, waiting ≥ 1, runnable ≥ 1.
			Matcher m = Pattern.compile("total: (\\d+), daemons: (\\d+), blocked:\\d+, waiting:(\\d+), timeWaiting:\\d+, runnable:(\\d+)")
					.matcher(service.getThreadsCount());
			assertTrue(m.find());
			assertTrue(Integer.parseInt(m.group(1)) >= 2);
			assertTrue(Integer.parseInt(m.group(2)) >= 1);
			assertTrue(Integer.parseInt(m.group(3)) >= 1);
			assertTrue(Integer.parseInt(m.group(4)) >= 1);
		} finally {
			// Always releases the parked thread, even when an assertion fails.
			fim.countDown();
		}
	}

	@Test
	void memoryAndCpuOfThisJvm() {
		ProfileService service = new ProfileService();
		List<?> memory = service.getMemory().getList();
		// Heap first, then nonHeap.
		assertEquals(2, memory.size());
		Memory heap = (Memory) memory.get(0);
		assertEquals("heap", heap.getLabel());
		assertEquals(Runtime.getRuntime().maxMemory(), heap.getMax());
		assertTrue(heap.getUsed() > 0 && heap.getUsed() <= heap.getSize());
		assertEquals("nonHeap", ((Memory) memory.get(1)).getLabel());
		assertTrue(((Memory) memory.get(1)).getUsed() > 0);

		CPU cpu = (CPU) service.getCPU().getList().get(0);
		assertEquals(Runtime.getRuntime().availableProcessors(), cpu.getAvailableProcessors());
	}
}
