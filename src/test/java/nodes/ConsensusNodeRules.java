package nodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import casa.consensus.consensusImpl.ConsensusFactory;
import casa.consensus.consensusImpl.Session;
import casa.consensus.consensusImpl.Vote;
import casa.dodwan.docware.Descriptor;
import casa.joms.Destination;
import casa.joms.jndi.ContextSingleton;
import casa.joms.utile.DodwanSingleton;
import configuration.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.Test;

import participantTable.ParticipantTable;
import participantTable.ParticipantTableSingleton;

/**
 * The rules a consensus round rests on. Every ConsensusNode starts the middleware, so
 * ConsensusNodeTest runs this class in a node JVM of its own (dodwan.host "t", loopback).
 */
public class ConsensusNodeRules {

	private ParticipantTable table = ParticipantTableSingleton.getInstance();

	/** Nodes come and go with their lease; an empty lease never runs out. */
	@Test
	public void leaseAndDeadline() throws Exception {
		ArrayList<String> profile = new ArrayList<String>(Arrays.asList("w"));
		new ConsensusNode("w4", profile, 1500L, true);
		new ConsensusNode("w5", profile, null, true);
		await(() -> table.lookup("w4") != null && table.lookup("w5") != null);
		assertTrue(table.lookup("w5").getDeadline().getTime() > System.currentTimeMillis() + 1000L * 3600 * 24 * 365);
		Thread.sleep(2000);
		// the context sweeps expired names when a JNDI message arrives
		new Destination("TOPIC", "tick").publishDistination();
		await(() -> table.lookup("w4") == null);
		assertNotNull(table.lookup("w5"));
	}

	/** list keeps the nodes sharing a tag ("*" matches all), without changing any list. */
	@Test
	public void profileMatching() throws Exception {
		announce("p1", "zz", "math");
		announce("p2", "meca");
		announce("p3");
		new Destination("TOPIC", "news").publishDistination();
		await(() -> table.lookup("p3") != null && ContextSingleton.getInstance().listAll().containsKey("news"));
		assertEquals("[p1, p3]", names(table.list("zz")));
		assertEquals("[p1, p2, p3]", names(table.list("meca zz")));
		assertEquals("[p1, p2, p3]", names(table.list("meca zz")));
		assertEquals(Arrays.asList("zz", "math"), table.lookup("p1").getConsensusNodeProfile());
		assertEquals("[p3]", names(table.list("nothing")));
		assertFalse(names(table.listAll()).contains("news"));
		ContextSingleton.getInstance().unbind("consensus.p2");
		assertNull(table.lookup("p2"));
	}

	/**
	 * One node t in a session of three (t, u, v); u and v are played by votes published under
	 * their names. A round moves on when more than two thirds have voted, and ends in a decision
	 * when more than two thirds agree.
	 */
	@Test
	public void round() throws Exception {
		ConsensusNode t = new ConsensusNode("t", new ArrayList<String>(Arrays.asList("info")), null, true);
		await(() -> table.lookup("t") != null);
		List<ConsensusNode> nodes = Arrays.asList(t, new ConsensusNode("u", null, null, false),
				new ConsensusNode("v", null, null, false));
		new ConsensusFactory().createSession("s", nodes, 100000L).start(new Vote("a", 0L));
		File dir = new File(Configuration.getSuperDir(), "cache/votes/s.t");
		// t's vote and its own opening vote: two of three, no round yet
		await(() -> dir.list() != null && dir.list().length == 2);
		vote(t, "u", "a", 0);
		// three of three voted, "a" has two: t goes on to round 1, undecided
		await(() -> new File(dir, "t_1_a").exists());
		Thread.sleep(1500);
		assertFalse(new File(dir, "decision").exists());
		assertEquals(Long.valueOf(1), t.readCurrentRound("s.t"));
		// two of three is not more than two thirds: t's own vote counts once
		vote(t, "u", "a", 1);
		await(() -> messages("u").size() == 2);
		Thread.sleep(500);
		assertFalse(new File(dir, "t_2_a").exists() || new File(dir, "decision").exists());
		// a vote typed by the user counts in the current round
		new ConsensusFactory().voting(new String[0], new BufferedReader(new StringReader("s.t\nb\n")), System.out);
		await(() -> new File(dir, "t_2_a").exists());
		// a vote of an older round is dropped
		vote(t, "v", "z", 1);
		await(() -> messages("v").size() == 1);
		assertTrue(messages("v").get(0).endsWith(":1:-"));
		assertFalse(new File(dir, "v_1_z").exists());
		vote(t, "u", "a", 2);
		vote(t, "v", "a", 2);
		await(() -> new File(dir, "decision").exists());
		String result = read(new File(Configuration.getSuperDir(), "results/s.t"));
		assertTrue(result, result.startsWith("START:") && result.contains("END:") && result.contains("MAX:3"));
		assertEquals("a", t.readStoredVote("s.t", "decision").getValue());
	}

	private void announce(String host, String... tags) {
		Destination dest = new Destination("TOPIC", "consensus." + host);
		if (tags.length > 0) {
			dest.setProfileConsensus(new ArrayList<String>(Arrays.asList(tags)));
		}
		dest.publishDistination();
	}

	/** Publishes a vote for the session as host source would. */
	private void vote(ConsensusNode node, String source, String value, long round) throws Exception {
		Descriptor desc = node.readStoredSigniture("s.t");
		desc.setUniqueDocumentId();
		desc.setSource(source);
		DodwanSingleton.getDodwan().pubSubService.publish(desc, new Vote(value, round).getObject());
	}

	/** The lines of the session's message log whose source is source. */
	private List<String> messages(String source) {
		File msg = new File(Configuration.getSuperDir(), "results/s.t.MSG");
		return read(msg).lines().filter(l -> l.contains(":" + source + ":")).collect(Collectors.toList());
	}

	private String names(Collection<ConsensusNode> nodes) {
		TreeSet<String> names = new TreeSet<String>();
		for (ConsensusNode node : nodes) {
			names.add(node.getConsensusNodeName().substring("consensus.".length()));
		}
		return names.toString();
	}

	private String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	private void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}
}
