/*
 * Starts each demo main class in a node JVM of its own under a temporary folder and checks what it
 * prints, and for the logging demo also what it writes to its log.
 */
package casa.consensus.consensusImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

/** The demos of the consensus classes, each in a node JVM of its own. */
public class DemosTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Node demo(String mainClass) throws Exception {
		// The host name is the class name with dots turned into underscores, so Logger.Logging
		// runs as Logger_Logging; every demo gets the same port property.
		return new Node(tmp.getRoot(), mainClass.replace('.', '_'), mainClass, Arrays.asList("-Ddodwan.dtn_port=8900"));
	}

	@Test
	public void vote() throws Exception {
		try (Node node = demo("casa.consensus.consensusImpl.Vote")) {
			assertEquals(0, node.waitFor(30000));
			// After trimming, the Vote demo's whole output must be exactly this one line.
			assertEquals("hala 3 decesion", node.output().trim());
		}
	}

	@Test
	public void logging() throws Exception {
		try (Node node = demo("Logger.Logging")) {
			assertEquals(0, node.waitFor(30000));
			assertTrue(node.output(), node.output().contains("INFO: hello"));
			File[] logs = new File(node.home, "consensus.operations/log").listFiles();
			String log = new String(Files.readAllBytes(logs[0].toPath()));
			// indexOf equals lastIndexOf only when hello occurs once or not at all in the first
			// log file listed.
			assertEquals(log, log.indexOf("hello"), log.lastIndexOf("hello"));
		}
	}

	@Test
	public void session() throws Exception {
		try (Node node = demo("casa.consensus.consensusImpl.Session")) {
			assertTrue(node.output(), node.await("Cannot start a session with a null parameter or with no participant", 30000));
			assertTrue(node.output(), node.output().contains("[]"));
		}
	}

	@Test
	public void consensusNode() throws Exception {
		try (Node node = demo("nodes.ConsensusNode")) {
			assertTrue(node.output(), node.await("consensus.con1 has been added to JNDI", 30000));
			assertTrue(node.output(), node.await("End initialization", 30000));
		}
	}
}
