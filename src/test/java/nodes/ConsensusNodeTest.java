package nodes;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

public class ConsensusNodeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs ConsensusNodeRules in a node JVM of its own (it starts the middleware). */
	@Test
	public void rules() throws Exception {
		File dir = tmp.getRoot();
		try (Node node = new Node(dir, "t", "org.junit.runner.JUnitCore",
				Arrays.asList("-Ddodwan.dtn_port=8900"), "nodes.ConsensusNodeRules")) {
			int exit = node.waitFor(120000);
			assertTrue(node.output(), exit == 0);
		}
	}
}
