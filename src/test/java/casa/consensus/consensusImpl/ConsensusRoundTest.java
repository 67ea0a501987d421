/*
 * Runs one full consensus round across three node JVMs in a temporary folder: node A is driven
 * through its TCP console, while B and C are driven by typing into their menus. A creates its
 * node, waits for the participant list to fill and opens session s1, which all three nodes must
 * decide. B then votes late on s1, starts its own session s2, which all three must decide too, and
 * quits with exit code 0.
 */
package casa.consensus.consensusImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

/**
 * Three nodes on loopback as a user runs them: A is console.TCPConsole, B and C run the
 * ConsensusFactory menu.
 */
public class ConsensusRoundTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every node JVM gets this same system property.
	 */
	private static final List<String> OPTIONS = Arrays.asList("-Ddodwan.dtn_port=8900");

	@Test
	public void threeNodesDecide() throws Exception {
		File dir = tmp.getRoot();
		try (Node a = new Node(dir, "nodeA", "console.TCPConsole", OPTIONS);
				Node b = new Node(dir, "nodeB", "casa.consensus.consensusImpl.ConsensusFactory", OPTIONS);
				Node c = new Node(dir, "nodeC", "casa.consensus.consensusImpl.ConsensusFactory", OPTIONS);
				Node.Console co = new Node.Console(8800, 30000)) {
			// Voting before any node exists only prints a hint.
			assertTrue(co.command("co v").contains("Please create your consensus node first (using co n)"));
			// Creates A's node with profile info; the empty answer then accepts the lease prompt,
			// after which A lists itself.
			co.answer("co n", "wildcard} ");
			co.answer("info", "illimited");
			assertTrue(co.answer("", "% ").contains("consensus.nodeA [info]"));
			for (Node n : Arrays.asList(b, c)) {
				// For each of B and C: choose N on the first menu, give profile info and an empty
				// lease; the node is ready once it asks for a session name to vote.
				menu(n, "(Q)uit", 1, "N");
				menu(n, "Input Node Profile", 1, "info");
				menu(n, "Input Node Lease", 1, "");
				assertTrue(n.await("Input a session name to vote", 30000));
			}
			// Polls A's participant list every 500 ms for at most 60 s, until B and C show up with
			// profile info.
			long end = System.currentTimeMillis() + 60000;
			String list = "";
			while (!(list.contains("consensus.nodeB [info]") && list.contains("consensus.nodeC [info]"))
					&& System.currentTimeMillis() < end) {
				Node.sleep(500);
				list = co.command("co p");
			}
			assertTrue(list, list.contains("consensus.nodeA [info]"));

			co.answer("co s", "Input a session id");
			// An empty session id is refused and asked for again, and a profile tag that no node
			// has yields too few participants.
			co.answer("", "Input a VALIDE session id");
			co.answer("s1", "Input a session profile");
			assertTrue(co.answer("nothing", "try another tag or wait").contains("Note enough participant"));
			// The number of "consensus.node" occurrences is the split length minus one: three
			// nodes share the tag info, so the split gives four parts.
			assertEquals(3, co.answer("info", "Input Session Lease").split("consensus.node").length - 1);
			co.answer("", "Input your vote to start session");
			co.answer("x", "% ");
			for (Node n : Arrays.asList(a, b, c)) {
				// The decided session carries the starting host's name, so s1 started on nodeA
				// becomes s1.nodeA.
				assertTrue(n.host, decided(n, "s1.nodeA"));
			}
			assertTrue(co.command("co l").contains("s1.nodeA"));

			// B votes late, then starts a session of its own from the menu, and quits
			int solved = b.output().split("already solved", -1).length - 1;
			// solved counts the earlier "already solved" lines (splitting with -1 keeps trailing
			// empty parts, so n occurrences give n+1 parts), and B's late vote must bring one
			// more.
			b.type("s1.nodeA");
			menu(b, "Input your vote", 1, "y");
			assertTrue(b.await("INFO: y ", 30000) && b.awaitCount("already solved", solved + 1, 30000));
			// Menu counts are totals over the whole run: the second (Q)uit is the menu shown after
			// the late vote, and the third is the one shown after s2.
			menu(b, "(Q)uit", 2, "S");
			menu(b, "Input a session id", 1, "s2");
			menu(b, "Input a session profile", 1, "info");
			menu(b, "Input Session Lease", 1, "");
			menu(b, "Input your vote to start session", 1, "z");
			for (Node n : Arrays.asList(a, b, c)) {
				assertTrue(n.host, decided(n, "s2.nodeB"));
			}
			menu(b, "(Q)uit", 3, "Q");
			assertEquals(0, b.waitFor(10000));
		}
	}

	/** Answers the menu's question once it is on the output for the n-th time. */
	private void menu(Node node, String question, int n, String answer) {
		// awaitCount waits until the question has appeared n times in the node's output, so
		// prompts from earlier rounds count toward n.
		assertTrue(node.host + ": " + question, node.awaitCount(question, n, 30000));
		node.type(answer);
	}

	/** Waits for the session's decision: results with END and MAX, and the decision vote. */
	private boolean decided(Node node, String session) {
		// Looks in the node's home for results/<session> holding END: and MAX: plus the decision
		// file under cache/votes/<session>, polling every 500 ms for up to 60 s.
		File superDir = new File(node.home, "consensus.operations");
		File result = new File(superDir, "results/" + session);
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// Reading a results file that is not written yet throws; the failure is ignored and
			// polling goes on.
			try {
				String text = new String(Files.readAllBytes(result.toPath()));
				if (text.contains("END:") && text.contains("MAX:")
						&& new File(superDir, "cache/votes/" + session + "/decision").exists()) {
					return true;
				}
			} catch (Exception e) {
			}
			Node.sleep(500);
		}
		return false;
	}
}
