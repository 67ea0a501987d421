/*
 * Tests run TransmitionDuration against small log files written under a temporary folder that
 * replaces user.home, so its inputs and outputs sit under joms.operations/Android_Test there.
 * setUp swaps user.home before each test and tearDown restores it, so every test builds
 * TransmitionDuration after the swap. Tests check the summary text, the mean returned by
 * neighbourEvent, and that the log walks leave the open file count unchanged.
 */
package casa.joms.utile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The log analysis on small files under a temporary user.home. */
public class TransmitionDurationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Saved so tearDown can restore it; otherwise later tests would point at a folder the rule
	 * deletes.
	 */
	private String home;

	@Before
	public void setUp() {
		home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
	}

	@After
	public void tearDown() {
		System.setProperty("user.home", home);
	}

	/** An empty duration file counts no connection. */
	@Test
	public void emptyDuration() throws Exception {
		new TransmitionDuration().neighborSym(0);
		assertTrue(read("Summery").contains("Number of Connections= 0"));
	}

	/** Every add is visited, an UnKnown duration is timed, and each kept connection is sym or not. */
	@Test(timeout = 20000)
	public void neighborSym() throws Exception {
		// Durations are 2, 7, 60 (the UnKnown one, 10000 to 70000 ms) and 60 seconds, so only the
		// 2-second pair falls under the 5-second limit passed at 47.
		write("duration", "1000 add M_1 M_2", "2000 add M_1 M_3", "3000 rem M_1 M_2 2", "9000 rem M_1 M_3 7",
				"10000 add M_2 M_4", "70000 rem M_2 M_4 UnKnown", "20000 add M_4 M_2", "80000 rem M_4 M_2 60");
		new TransmitionDuration().neighborSym(5);
		String summary = read("Summery");
		assertTrue(summary, summary.contains("Number of Connections= 3") && summary.contains("Ignored Connections < 5 sec = 1")
				&& summary.contains("Number of Sym Connections= 2") && summary.contains("A-Sym Connections= 1"));
	}

	/** The mean counts each host once: (7 + 2) / 8. */
	@Test
	public void neighbourMean() {
		TransmitionDuration d = new TransmitionDuration();
		Integer[] r = null;
		// Seven M_2 events, then two M_1 events; r keeps the last result, whose second slot holds
		// the integer mean 1.
		for (int i = 0; i < 9; i++)
			r = d.neighbourEvent(i < 7 ? "M_2" : "M_1", "add");
		assertEquals(Integer.valueOf(1), r[1]);
	}

	/** A provider walk ends when a log lacks the message, is missing or goes round; readers are closed. */
	@Test(timeout = 20000)
	public void readersClosedAndWalksEnd() throws Exception {
		write("Data/dodwan_logs/P/log/f", "2026-01-01 10:00:00 P sar: publish(id=m1,x)",
				"2026-01-01 10:00:00 P sar: publish(id=m2,x)");
		write("Data/dodwan_logs/B/log/f", "2026-01-01 10:00:02 B provide: < sdr=C,mid=m2xx");
		// X has no log folder and B and C point at each other for m2, so both walk endings are
		// exercised.
		write("Data/dodwan_logs/C/log/f", "2026-01-01 10:00:01 C provide: < sdr=B,mid=m1xx",
				"2026-01-01 10:00:03 C provide: < sdr=B,mid=m2xx", "2026-01-01 10:00:04 C provide: < sdr=X,mid=m1xx");
		write("Data/joms_logs/AS", "TOPIC-1 k-1 x-1000", "TOPIC-2 k-2 x-1000", "TOPIC-3 k-3 x-1000");
		write("Data/joms_logs/BR", "TOPIC-1 k-1 x-1250");
		TransmitionDuration d = new TransmitionDuration();
		// Counting /proc/self/fd ties this check to Linux; an unchanged count means every reader
		// opened was closed.
		int open = new File("/proc/self/fd").list().length;
		d.calculateJION();
		d.senderList();
		assertEquals(open, new File("/proc/self/fd").list().length);
	}

	private void write(String name, String... lines) throws Exception {
		File file = new File(tmp.getRoot(), "joms.operations/Android_Test/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), String.join("\n", lines).concat("\n").getBytes());
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), "joms.operations/Android_Test/" + name).toPath()));
	}
}
