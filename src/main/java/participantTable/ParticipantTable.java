package participantTable;

import casa.joms.Destination;
import casa.joms.jndi.Context;
import casa.joms.jndi.ContextListener;
import casa.joms.jndi.ContextSingleton;

import configuration.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;

import nodes.ConsensusNode;

/**
 * The consensus nodes announced through the JNDI context (names "consensus.<host>"), one
 * ConsensusNode per name, kept up to date as the context binds and unbinds names.
 */
public class ParticipantTable implements ContextListener {

	private Hashtable<String, ConsensusNode> nodes = new Hashtable<String, ConsensusNode>();

	protected ParticipantTable() {
		Context context = ContextSingleton.getInstance();
		context.addListener(this);
		try {
			for (Destination dest : new ArrayList<Destination>(context.listAll().values())) {
				onUpdate(dest, "bind");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the context's delivery thread: a bound consensus name is wrapped once, an unbound
	 * one is dropped. Other destinations are ignored.
	 */
	@Override
	public synchronized void onUpdate(Destination dest, String operationType) {
		String name = dest.getDestId();
		if (!name.startsWith("consensus.")) {
			return;
		}
		if (operationType.equals("bind")) {
			if (!nodes.containsKey(name)) {
				nodes.put(name, new ConsensusNode(dest, true));
			}
		} else if (operationType.equals("unbind")) {
			nodes.remove(name);
		}
	}

	/**
	 * The node of this host name, or null when none is known.
	 */
	public ConsensusNode lookup(String host) {
		return nodes.get(Configuration.formalizeConsensusNodeName(host));
	}

	/**
	 * The nodes whose profile shares a tag with the given profile (tags separated by one space).
	 */
	public Collection<ConsensusNode> list(String profile) {
		ArrayList<String> tags = new ArrayList<String>(Arrays.asList(profile.split(" ")));
		ArrayList<ConsensusNode> list = new ArrayList<ConsensusNode>();
		for (ConsensusNode node : listAll()) {
			if (node.matchPartially(tags)) {
				list.add(node);
			}
		}
		return list;
	}

	public Collection<ConsensusNode> listAll() {
		return new ArrayList<ConsensusNode>(nodes.values());
	}
}
