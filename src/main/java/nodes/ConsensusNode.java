/*
 * Runs one participant of a round-based, vote-counting consensus over a publish/subscribe service:
 * it subscribes under its node name, turns each delivered document into a vote, and republishes
 * its own votes with the session's stored descriptor. Incoming messages flow from
 * Processor4ConsensusNode to fire, which checks the session and vote ids, logs the message, stores
 * the descriptor and vote, then calls the registered VoteListeners in turn. Session state is kept
 * twice, in in-memory maps and in a cache directory on disk; init rebuilds the maps from disk, and
 * a stored "decision" entry marks a session as finished. The built-in listener counts votes and,
 * above two thirds of the announced participants, publishes the most frequent value for the next
 * round or as a decision.
 */
package nodes;

import Logger.LoggingSingleton;

import casa.consensus.consensusImpl.NewSessionListener;
import casa.consensus.consensusImpl.Vote;
import casa.consensus.consensusImpl.VoteListener;
import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.DescriptorZipBufferizer;
import casa.dodwan.docware.Payload;
import casa.dodwan.docware.PayloadBufferizer;
import casa.dodwan.message.Message;
import casa.dodwan.run.Dodwan;
import casa.dodwan.util.FileBasedRepository;
import casa.dodwan.util.Processor;
import casa.dodwan.util.SystemEnvironment;
import casa.joms.Destination;
import casa.joms.jndi.Context;
import casa.joms.jndi.ContextSingleton;
import casa.joms.utile.DodwanSingleton;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.TreeMultiset;

import configuration.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import javax.jms.JMSException;

import utile.HistoryLocalNodesSingleton;

/**
 * A consensus participant that is also a TOPIC destination; only instances built as local nodes
 * subscribe and react to votes.
 */
public class ConsensusNode extends Destination {
	private static final long serialVersionUID = 1L;

	private Collection<Vote> votes = new ArrayList<Vote>();
	/**
	 * Pub/sub service used both to subscribe (initLocally) and to publish votes (voting).
	 */
	Dodwan dodwan = DodwanSingleton.getDodwan();
	private Context jndi = ContextSingleton.getInstance();
	/**
	 * Each listener is called from fire after a vote is stored; init adds the built-in
	 * voteListener here.
	 */
	private List<VoteListener> listeners = new ArrayList<VoteListener>();
	/**
	 * Static, so one listener slot is shared by every ConsensusNode in the process and the last
	 * setter wins.
	 */
	private static NewSessionListener newSessionListener = null;
	boolean stop = false;
	/**
	 * Cache root under the configured base directory; both the signature store and the vote store
	 * live below it.
	 */
	File temp = new File(Configuration.getSuperDir(), "cache");
	/**
	 * In-memory mirror of FBRSign_R keyed by session id; init rebuilds it from the files on disk.
	 */
	private Hashtable<String, Descriptor> signitures = new Hashtable<String, Descriptor>();
	/**
	 * The code treats each file name in this directory as a session id (listLocalSigniture, init).
	 */
	File FBRSign = new File(temp, "signiture");
	/***
     * Files for managing local signiture and votes
     */
	FileBasedRepository<Descriptor> FBRSign_R = new FileBasedRepository<Descriptor>(FBRSign, new DescriptorZipBufferizer());
	/**
	 * Votes per session held in memory; entries named "decision" are never loaded here by init,
	 * and writeVote clears a session's list when a newer round or a decision arrives.
	 */
	private ArrayListMultimap<String, Vote> receivedVotes = ArrayListMultimap.create();
	/**
	 * Holds one subdirectory per session id, with one file per vote id plus an optional "decision"
	 * file.
	 */
	File FBRVotes = new File(temp, "votes");
	/**
	 * Set once initLocally has run, so the subscription and the built-in listener are added only
	 * once per instance.
	 */
	private boolean initialized = false;


	/**
	 * Pool from which fire picks the value of this node's first vote when it joins a session.
	 */
	static String hosts[] = { "device1.example", "device2.example",
		"device3.example", "device4.example", "device5.example",
				"device6.example", "device7.example", "device8.example" };

	
	


	/**
	 * Writes the static field, so it affects every instance, not only this one.
	 */
	public void setNewSessionListener(NewSessionListener newSessionListener){
		ConsensusNode.newSessionListener=newSessionListener;
	}

	public void unSetNewSessionListener(){
		ConsensusNode.newSessionListener=null;
	}

	
	


	/**
	 * Lists the session ids that have a locally stored signiture
	 */
	public Collection<String> listLocalSigniture() {
		// File.listFiles returns null when the directory does not exist, so the signature
		// directory must already exist here.
		ArrayList<String> list = new ArrayList<String>();
		for (File file : FBRSign.listFiles()) {
			list.add(file.getName());
		}
		return list;
	}

	/**
	 * functions related to signiture
	 */
	public Descriptor readStoredSigniture(String sessionId) {
		Descriptor desc = null;
		if (sessionId == null) {
			LoggingSingleton.getInstance().log(Level.WARNING,
					getClass().getName(), Thread.currentThread()
							.getStackTrace()[1].getMethodName(),
					"Cannot read a segniture of a session if one of these parametes is NULL");
			return null;
		} else {
			// Reads from the disk repository, not from the signitures map, so it also sees
			// signatures that init has not loaded yet.
			if (FBRSign_R.contains(sessionId)) {
				desc = FBRSign_R.get(sessionId);
			} else {
				LoggingSingleton.getInstance().log(Level.INFO,
						getClass().getName(), Thread.currentThread()
								.getStackTrace()[1].getMethodName(),
						"The following Session id has no local signiture: "
								+ sessionId);
			}
		}

		return desc;
	}

	protected Descriptor readSigniture(String sessionId) {
		Descriptor desc = null;
		if (sessionId == null) {
			LoggingSingleton.getInstance().log(Level.WARNING,
					getClass().getName(), Thread.currentThread()
							.getStackTrace()[1].getMethodName(),
					"Cannot read a segniture of a NULL session");
			return null;
		} else {
			// Looks only at the in-memory map; a signature present on disk but not yet loaded
			// yields null.
			if (signitures.containsKey(sessionId)) {
				desc = signitures.get(sessionId);
			} else {
				LoggingSingleton.getInstance().log(Level.INFO,
						getClass().getName(), Thread.currentThread()
								.getStackTrace()[1].getMethodName(),
						"The following Session id has no local signiture: "
								+ sessionId);
			}
		}

		return desc;
	}

	private void deleteSigniture(String sessionId) {
		if (sessionId == null) {
			LoggingSingleton.getInstance().log(Level.WARNING,
					getClass().getName(), Thread.currentThread()
							.getStackTrace()[1].getMethodName(),
					"Cannot delete a segniture of a NULL session");
			return;
		} else {
			// Both copies are removed only when the session is in the map; a signature that exists
			// only on disk is left as is.
			if (signitures.containsKey(sessionId)) {
				signitures.remove(sessionId);
				FBRSign_R.delete(sessionId);
			}
		}
	}

	private boolean writeSigniture(String sessionId, Descriptor signiture) {
		if (sessionId == null || signiture == null) {
			LoggingSingleton.getInstance().log(Level.WARNING,
					getClass().getName(), Thread.currentThread()
							.getStackTrace()[1].getMethodName(),
					"Cannot write a segniture of a session if one of these parametes is NULL");
			return false;
		} else {
			// First signature for a session wins and later ones are ignored; fire uses the true
			// result to detect that a session is new to this node.
			if (!signitures.containsKey(sessionId)) {
				signitures.put(sessionId, signiture);
				FBRSign_R.put(sessionId, signiture);
				return true;
			} else {
				return false;
			}
		}
	}

	private boolean sessionFinished(String sessionId) {
		// A session counts as finished exactly when a "decision" file exists in its vote
		// directory, whatever the in-memory state.
		Vote vote = readStoredVote(sessionId, "decision");
		if (vote != null) {
			return true;
		} else {
			return false;

		}

	}

	/**
	 * functions related to votes
	 */
	public Vote readStoredVote(String sessionId, String voteId) {
		Vote vote = null;

		if (sessionId == null || voteId == null) {
			LoggingSingleton
					.getInstance()
					.log(Level.WARNING,
							getClass().getName(),
							Thread.currentThread().getStackTrace()[1]
									.getMethodName(),
							"Cannot read a vote from a session directory and under a vote id if one of these parametes is NULL");
			return null;
		} else {
			// Vote files sit at votes/<sessionId>/<voteId>; a repository is opened on the session
			// directory for each read, and a missing directory or file yields null.
			File sessionDir = new File(FBRVotes, sessionId);
			if (sessionDir.exists()) {
				File voteFile = new File(sessionDir, voteId);
				if (voteFile.exists()) {
					FileBasedRepository<Payload> FBRVotes_R = new FileBasedRepository<Payload>(
							sessionDir, new PayloadBufferizer());
					// Vote.setObject rebuilds the vote from the stored payload bytes.
					vote = Vote.setObject(FBRVotes_R.get(voteId).getBytes());
				}
			}
		}
		return vote;
	}

	/**
	 * The round of the session's votes stored on disk, or 0 when it has none.
	 */
	public Long readCurrentRound(String sessionId) {
		File sessionDir = new File(FBRVotes, sessionId);
		if (sessionDir.exists()) {
			// Takes the round of the first non-decision file listed, in whatever order listFiles
			// gives; this works because writeVote keeps only one round per session. With only a
			// decision file, or none, the result is 0.
			for (File file : sessionDir.listFiles()) {
				if (!file.getName().equalsIgnoreCase("decision")) {
					return readStoredVote(sessionId, file.getName()).getRoundNumber();
				}
			}
		}
		return 0L;
	}

	private List<Vote> readVotes(String sessionId) {
		List<Vote> votes = null;
		if (sessionId == null) {
			LoggingSingleton.getInstance().log(Level.WARNING,
					getClass().getName(), Thread.currentThread()
							.getStackTrace()[1].getMethodName(),
					"Cannot read votes from a null session id");
			return null;
		} else {
			// Multimap containsKey is true only while at least one vote is stored, so a non-null
			// result is never empty; fire relies on this when it reads list.get(0).
			if (receivedVotes.containsKey(sessionId)) {
				// Guava returns a live view of the session's votes, so later puts and removals
				// show through in lists already handed out.
				votes = receivedVotes.get(sessionId);
			} else {
				LoggingSingleton.getInstance().log(Level.INFO,
						getClass().getName(), Thread.currentThread()
								.getStackTrace()[1].getMethodName(),
						"There is no such session id: " + sessionId);
				// On a miss the local host and the session ids with stored signatures are printed
				// to standard output.
				System.out.println(SystemEnvironment.host);
				for (File file : FBRSign.listFiles()) {
					System.out.println(file.getName());
				}
			}
		}
		return votes;

	}

	private void deleteVotes(String sessionId) {
		if (sessionId == null) {
			LoggingSingleton.getInstance().log(Level.WARNING,
					getClass().getName(), Thread.currentThread()
							.getStackTrace()[1].getMethodName(),
					"Cannot delete votes from a null session id");
			return;
		} else {
			// Disk files are removed only when the session has votes in memory; with an empty
			// in-memory list the files stay.
			if (receivedVotes.containsKey(sessionId)) {
				receivedVotes.removeAll(sessionId);
				File sessionDir = new File(FBRVotes, sessionId);
				if (sessionDir.exists()) {
					FileBasedRepository<Payload> FBRVotes_R = new FileBasedRepository<Payload>(
							sessionDir, new PayloadBufferizer());
					// Every file in the session directory is deleted, including a "decision" file;
					// the directory itself stays.
					for (File file : sessionDir.listFiles()) {
						FBRVotes_R.delete(file.getName());
					}
				}
			} else {
				LoggingSingleton.getInstance().log(Level.INFO,
						getClass().getName(), Thread.currentThread()
								.getStackTrace()[1].getMethodName(),
						"There is no such session id: " + sessionId);
			}
		}

	}

	private void writeVote(String sessionId, Vote vote, String voteId,
			Long diff) {
		if (sessionId == null || vote == null || voteId == null) {
			LoggingSingleton
					.getInstance()
					.log(Level.WARNING,
							getClass().getName(),
							Thread.currentThread().getStackTrace()[1]
									.getMethodName(),
							"Cannot store a vote in a session directory and under a vote id if one of these parametes is NULL");
			return;
		} else {
			/****
			 * Self Tuning Failure Detector
			 */
			if (diff != null) {
				// diff is the received round minus the stored round. Below zero the vote is from
				// an older round and is dropped. Above zero the stored votes are cleared first,
				// e.g. stored round 3 and received round 5 give diff 2, so only round-5 votes
				// remain after this call.
				if (diff < 0) {
					LoggingSingleton.getInstance().log(Level.WARNING,
							getClass().getName(), Thread.currentThread()
									.getStackTrace()[1].getMethodName(),
							"I will ignore such an old Vote. Current/Received Round Number: "
									+ diff);
					return;
				} else if (diff > 0) {
					deleteVotes(sessionId);
					LoggingSingleton.getInstance().log(
							Level.INFO,
							getClass().getName(),
							Thread.currentThread().getStackTrace()[1]
									.getMethodName(),
							"Self tuning failure detector. Current/Received Round Number: "
									+ diff);
				}
			}

			// A decision clears earlier votes and appends END with the decided round to the result
			// file; the decision vote itself is then stored below.
			if (vote.getDecideFlag()) {
				deleteVotes(sessionId);
				LoggingSingleton
						.getInstance()
						.log(Level.INFO,
								getClass().getName(),
								Thread.currentThread().getStackTrace()[1]
										.getMethodName(),
								"Decesion is just arrived: " + vote);
				resultWrite(sessionId, "END", System.currentTimeMillis(),
						vote.getRoundNumber());
			}

			// Added after any clearing above, so the list holds only votes of the newest round.
			receivedVotes.put(sessionId, vote);
			
			File sessionDir = new File(FBRVotes, sessionId);
			// deleteVotes never removes the directory, so START is written only the first time a
			// session reaches disk.
			if (!sessionDir.exists()) {
				LoggingSingleton
						.getInstance()
						.log(Level.WARNING,
								getClass().getName(),
								Thread.currentThread().getStackTrace()[1]
										.getMethodName(),
								"The vote's directory has been built: "
										+ sessionDir.getAbsolutePath());
				sessionDir.mkdirs();
				resultWrite(sessionId, "START", System.currentTimeMillis(),null);
			}
			FileBasedRepository<Payload> FBRVotes_R = new FileBasedRepository<Payload>(
					sessionDir, new PayloadBufferizer());

			try {
				// The vote is stored under its own id; a decision is also stored as "decision",
				// which makes sessionFinished true from then on.
				FBRVotes_R.put(voteId, new Payload(vote.getObject()));
				if (vote.getDecideFlag()) {
					FBRVotes_R.put("decision", new Payload(vote.getObject()));
					LoggingSingleton
							.getInstance()
							.log(Level.WARNING,
									getClass().getName(),
									Thread.currentThread().getStackTrace()[1]
											.getMethodName(),
									"Check Votes size: "
											+ FBRVotes.getAbsolutePath() + " "
											+ FBRVotes.listFiles().length);
				}
			} catch (JMSException e) {
				// A serialization failure only prints the trace; the vote stays in memory but may
				// be missing on disk.
				e.printStackTrace();
			}

			return;
		}

	}

	private void resultWrite(String sessionId, String type, Long date, Long RN) {

		try {
			File resultFile = new File(Configuration.getSuperDir(), "results");
			resultFile = new File(resultFile, sessionId);
			// The append flag equals the file's existence, so an existing file is extended and a
			// missing one is created; the results directory must exist, or the exception is caught
			// and printed.
			PrintWriter pw = new PrintWriter(new FileOutputStream(resultFile,
					resultFile.exists()), true);
			
			// START writes only the time in ms; END also writes the round as MAX; any other type
			// writes nothing.
			if (type.equalsIgnoreCase("start")) {
				pw.println("START:" + date);
			} else if (type.equalsIgnoreCase("end")) {
				pw.println("END:" + date);
				pw.println("MAX:"+RN);
			}
			pw.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return;

	}
	private void resultWrite_MSG(String sessionId ,String msgID, String msgSource,long date,Long RN , Long diff) {
		// This method writes messages at the end of result file
		try {
			File resultFile = new File(Configuration.getSuperDir(), "results");
			// The per-message log sits beside the result file, named <sessionId>.MSG.
			resultFile = new File(resultFile, sessionId + ".MSG");
			PrintWriter pw = new PrintWriter(new FileOutputStream(resultFile,
					resultFile.exists()), true);
			// "+" marks a message that can still count; it turns into "-" when its round is older
			// than the stored one or the session is already decided, e.g. "key:src:time:4:-".
			String flag = "+";
			if (diff != null) {
				if (diff < 0) { // Vote old
					flag = "-";
				}	
			}
			if(this.sessionFinished(sessionId)){
				flag = "-";
			}
			
			pw.println(msgID + ":" + msgSource + ":" + date + ":" +RN + ":"+ flag);
			pw.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return;

	}

	public ConsensusNode() {
	}

	/****
	 * 
	 * @param dest
	 * @param check
	 *            if I need to check whether the destination is local or remote
	 */
	public ConsensusNode(Destination dest, boolean check) {
		// The lease is the time left until the destination's deadline, or null for no deadline;
		// with check false the node is treated as remote and does not subscribe.
		this(Configuration.formalizeConsensusNodeName(dest.getDestId()), dest
				.getProfileConsensus(), dest.getDeadline() != null ? dest
				.getDeadline().getTime() - System.currentTimeMillis() : null,
				check ? HistoryLocalNodesSingleton.getInstance().isLocalNodes(
						Configuration.formalizeConsensusNodeName(dest
								.getDestId())) : false);
	}

	public ConsensusNode(String consensusNodeName,
			ArrayList<String> consensusNodeProfile, Long lease, boolean localNode) {
		super("TOPIC",
				Configuration.formalizeConsensusNodeName(consensusNodeName));
		// A null lease becomes Long.MAX_VALUE, and the deadline saturates instead of overflowing. A
		// negative lease becomes 0, so the deadline is the current time.
		if (lease == null) {
			lease = Long.MAX_VALUE;
		}
		if (lease < 0) {
			lease = Long.valueOf(0);
		}

		long now = System.currentTimeMillis();
		Date deadline = new Date(lease > Long.MAX_VALUE - now ? Long.MAX_VALUE : lease + now);
		this.setDeadline(deadline);

		// With no profile yet, the node gets the wildcard "*", which the match methods accept
		// against any non-empty list; a given profile then replaces it.
		if (this.profileConsensus == null) {
			ArrayList<String> list = new ArrayList<String>();
			list.add("*");
			this.setProfileConsensus(list);
		}

		if (consensusNodeProfile != null) {
			this.setProfileConsensus(consensusNodeProfile);
		}

		// Only local nodes announce themselves and subscribe; remote ones stay plain descriptions.
		if (localNode) {
			publishDistination();
			initLocally();
		}

	}

	
	private void init() {
		signitures = new Hashtable<String, Descriptor>();
		receivedVotes = ArrayListMultimap.create();
		// Only sessions with a stored signature are reloaded; a vote directory without a matching
		// signature file is not read.
		for (File sign : FBRSign.listFiles()) {
			// signitures
			String key = sign.getName();
			Descriptor signiture = readStoredSigniture(key);
			signitures.put(key, signiture);
			// votes
			File correspondingVotes = new File(FBRVotes, key);
			if (correspondingVotes.exists()) {
				for (File vote : correspondingVotes.listFiles()) {
					String id = vote.getName();
					// The decision entry is skipped so that it is not counted as a vote;
					// sessionFinished still finds it on disk.
					if (!id.equalsIgnoreCase("decision")) {
						receivedVotes.put(key, readStoredVote(key, id));
					}
				}
			}
		}
		// Every call adds one more built-in listener; initLocally's guard keeps this to one per
		// instance.
		this.setVoteListener(new voteListener());
	}



	private void initLocally() {
		if (initialized) {
			return;
		}
		// Records this node name as local, which the Destination-based constructor consults when
		// check is true.
		HistoryLocalNodesSingleton.getInstance().add(getConsensusNodeName());
		LoggingSingleton.getInstance().log(Level.INFO, getClass().getName(),
				Thread.currentThread().getStackTrace()[1].getMethodName(),
				"Start initialization");
		Descriptor desc = new Descriptor();
		desc.setAttribute("protocol", "consensus");
		desc.setAttribute(getConsensusNodeName(), "destination");
		// Documents matching this descriptor (protocol consensus, with an attribute named after
		// this node) are handed to Processor4ConsensusNode and so to fire.
		dodwan.pubSubService.addSubscription(getConsensusNodeName(), desc,
				new Processor4ConsensusNode());
		init();
		initialized = true;
		LoggingSingleton.getInstance().log(Level.INFO, getClass().getName(),
				Thread.currentThread().getStackTrace()[1].getMethodName(),
				"End initialization");
	}

	public String getConsensusNodeName() {
		return getDestId();
	}

	public ArrayList<String> getConsensusNodeProfile() {
		return getProfileConsensus();
	}

	/**
	 * Returns the absolute deadline in epoch ms, not the relative lease given to the constructor.
	 */
	public Long getConsensusNodeLease() {
		if (getDeadline() == null) {
			return null;
		} else {
			return getDeadline().getTime();
		}

	}

	@Override
	public String toString() {
		return getConsensusNodeName() + " " + getConsensusNodeProfile() + " "
				+ getConsensusNodeLease();
	}


	/**
	 * True when either side has "*", else when the profile holds every item of the list, e.g.
	 * profile [info, math] against [math] is true and against [math, meca] is false. An empty list
	 * is always false.
	 */
	public boolean matchTotally(Collection<String> list) {
		if (list.isEmpty()) {
			return false;
		}
		if (this.getConsensusNodeProfile() == null) {
			return false;
		}
		if (!this.getConsensusNodeProfile().contains("*")
				&& !list.contains("*")) {
			return this.getConsensusNodeProfile().containsAll(list);
		} else {
			return true;
		}

	}

	/**
	 * True on any overlap, e.g. profile [info, math] against [meca, math] is true; "*" on either
	 * side matches and an empty list never does.
	 */
	public boolean matchPartially(Collection<String> list) {
		if (list.isEmpty()) {
			return false;
		}
		if (this.getConsensusNodeProfile() == null) {
			return false;
		}
		if (!this.getConsensusNodeProfile().contains("*")
				&& !list.contains("*")) {
			return !Collections.disjoint(this.getConsensusNodeProfile(), list);
		} else {
			return true;
		}
	}
	


	/**
	 * The reverse of matchTotally: the list must hold every profile item, e.g. [info, math, meca]
	 * covers profile [info, math].
	 */
	public boolean matchedTotally(Collection<String> list) {
		if (list.isEmpty()) {
			return false;
		}
		if (this.getConsensusNodeProfile() == null) {
			return false;
		}
		if (!this.getConsensusNodeProfile().contains("*")
				&& !list.contains("*")) {
			return list.containsAll(this.getConsensusNodeProfile());
		} else {
			return true;
		}

	}

	public boolean matchedPartially(Collection<String> list) {
		if (list.isEmpty()) {
			return false;
		}
		if (this.getConsensusNodeProfile() == null) {
			return false;
		}
		if (!this.getConsensusNodeProfile().contains("*")
				&& !list.contains("*")) {
			// Overlap is symmetric, so this gives the same result as matchPartially.
			return !Collections.disjoint(this.getConsensusNodeProfile(), list);
		} else {
			return true;
		}
	}

	public void voting(String sessionId, Vote vote) {
		// The descriptor comes from the disk store, so the session's signature must already be
		// stored, which fire does when it first sees the session.
		Descriptor desc = prepare2Publish(readStoredSigniture(sessionId));
		byte[] payload = null;
		try {
			// If serialization throws, the trace is printed and payload stays null.
			payload = vote.getObject();
		} catch (JMSException e) {
			e.printStackTrace();
		}
		try {
			dodwan.pubSubService.publish(desc, payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LoggingSingleton.getInstance().log(Level.INFO, getClass().getName(),
				Thread.currentThread().getStackTrace()[1].getMethodName(), vote + "\n has been sent to : " + sessionId);
	}

	public void decide(String sessionId, Vote vote) {
		// Sets the flag on the vote passed in, so the caller's object is changed too.
		vote.setDecideFlag(true);
		voting(sessionId, vote);
	}

	private Descriptor prepare2Publish(Descriptor desc) {
		if (desc == null) {
			return null;
		}
		// Protocol and cachable get defaults only when absent; values already present are kept.
		if (desc.getAttribute("protocol") == null) {
			desc.setAttribute("protocol", "consensus");
		}
		if (desc.getAttribute("cachable") == null) {
			desc.setAttribute("cachable", "true");
		}
		// Each publication gets a new document id and the local host as source; fire compares that
		// source to spot this node's own votes.
		desc.setUniqueDocumentId();
		desc.setSource(SystemEnvironment.host);
		return desc;
	}

	/**
	 * what to do when receiving this information
	 * 
	 * @param msg
	 */
	private void fire(Message msg) {

		Vote vote = Vote.setObject(msg.getPayload());
		Descriptor signiture = msg.getDescriptor();
		final String participantNumberString = msg.getDescriptor().getAttribute(
				"total");
		String sessionId = signiture.getAttribute("sessionid");
		
		// Messages lacking a vote, a "total" attribute or a session id are dropped and only
		// logged.
		if (vote == null || participantNumberString == null
				|| sessionId == null) {
			LoggingSingleton.getInstance().log(Level.WARNING,
					getClass().getName(), Thread.currentThread()
							.getStackTrace()[1].getMethodName(),
					"No vote or total number defined");
			LoggingSingleton
					.getInstance()
					.log(Level.WARNING,
							getClass().getName(),
							Thread.currentThread().getStackTrace()[1]
									.getMethodName(),
							"Check Votes size: "
									+ FBRVotes.getAbsolutePath()
									+ " "
									+ FBRVotes.listFiles().length);
			return;
		}

		// The session id becomes a directory name, so it must resolve to a direct child of the
		// votes directory.
		if (!staysInside(FBRVotes, sessionId)) {
			LoggingSingleton.getInstance().log(Level.WARNING,
					getClass().getName(), Thread.currentThread()
							.getStackTrace()[1].getMethodName(),
					"Invalid session id: " + sessionId);
			return;
		}

		/****
		 * Self tuning failure detector
		 */
		Long newRoundNumber = vote.getRoundNumber();
		Long diff = null;
		boolean selfTuningFailureDetector = false;
		List<Vote> list = readVotes(sessionId);
		if(list!=null){
			// The first stored vote's round stands for the session's current round. Since
			// writeVote clears the list whenever a newer round arrives, every stored vote shares
			// that round. A positive diff means the sender is ahead; its vote is republished, unless
			// this node sent it, which would count this node's vote twice.
			Long oldRoundNumber = list.get(0).getRoundNumber();
			diff = newRoundNumber - oldRoundNumber;
			if (diff > 0 && !SystemEnvironment.host.equals(signiture.getSource())) {
				selfTuningFailureDetector = true;
				
			}
		}
		// Every valid message is logged to the .MSG file before the finished check, so late
		// messages appear with a "-" flag.
		resultWrite_MSG(sessionId,signiture.getKey(),signiture.getSource(),System.currentTimeMillis(),vote.getRoundNumber(),diff);
		if (sessionFinished(sessionId)) {
			LoggingSingleton.getInstance().log(Level.WARNING,
					getClass().getName(), Thread.currentThread()
							.getStackTrace()[1].getMethodName(),
					"Consensus is already solved. The final decesion is: "
							+ readStoredVote(sessionId, "decision"));
			return;
		} else {
			System.out.println("Start firing");
			// A non-numeric "total" throws NumberFormatException out of fire.
			Integer participantNumber = Integer
					.valueOf(participantNumberString);
			String source = signiture.getSource();
			Long roundNumber = vote.getRoundNumber();
			String value = vote.getValue();
			// The vote id joins source, round and value with underscores, e.g. source "h1", round
			// 2, value "x" give "h1_2_x"; null parts are left out.
			String voteId = new String();
			if (source != null) {
				voteId = voteId + source + "_";
			}

			if (roundNumber != null) {
				voteId = voteId + roundNumber + "_";
			}

			if (value != null) {
				voteId = voteId + value;
			}

			// The composed vote id becomes a file name, so it gets the same confinement check as
			// the session id.
			if (!staysInside(new File(FBRVotes, sessionId), voteId)) {
				LoggingSingleton.getInstance().log(Level.WARNING,
						getClass().getName(), Thread.currentThread()
								.getStackTrace()[1].getMethodName(),
						"Invalid vote id: " + voteId);
				return;
			}
			
			
			// The signature is stored before the vote, and its result records whether this message
			// opened the session here.
			boolean newSession = writeSigniture(sessionId, signiture);
			writeVote(sessionId, vote, voteId,diff);
			// Without listeners the vote is still stored but nothing is sent back.
			if (listeners == null || listeners.size() < 1) {
				LoggingSingleton.getInstance().log(Level.WARNING,
						getClass().getName(),
						Thread.currentThread().getStackTrace()[1]
								.getMethodName(), "No waiting listener...");
				return;
			} else {
				// On first sight of a session this node casts its own round-0 vote, with a value
				// picked at random from hosts.
				if(newSession){
					LoggingSingleton
					.getInstance()
					.log(Level.WARNING,
							getClass().getName(),
							Thread.currentThread().getStackTrace()[1]
									.getMethodName(), "New Session for me");
					this.voting(sessionId, new Vote(hosts[new Random()
							.nextInt(hosts.length)], 0L));
				}
				
				// Each listener gets the live vote list, the announced participant count and
				// whether to republish for a sender that is ahead.
				for (VoteListener listner : listeners) {
					listner.onVote(sessionId, readVotes(sessionId),
							participantNumber,selfTuningFailureDetector);
				}
			}
		}

	}
	
	private boolean staysInside(File base, String name) {
		try {
			// Canonical paths resolve ".." and symbolic links, so "../x" or "a/b" do not end with
			// base as the parent and give false; an IOException also gives false.
			File canonicalBase = base.getCanonicalFile();
			File child = new File(canonicalBase, name).getCanonicalFile();
			return canonicalBase.equals(child.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * (Vote listener)
	 *
	 */
	public void setVoteListener(VoteListener listener) {
		// Listeners are appended without a duplicate check, so adding one twice makes it run
		// twice.
		listeners.add(listener);
	}

	private class voteListener implements VoteListener {
		@Override
		public void onVote(String sessionId, List<Vote> votes,
				Integer totalParticipantNumber, boolean selfTuningFailureDetecteur) {

			// After writeVote cleared the older round, the first vote in the list is the one just
			// received, so the newer-round vote is passed on.
			if (selfTuningFailureDetecteur) {
				voting(sessionId, votes.get(0));
			}

			// more than two thirds of the participants have voted
			if (votes.size() > 0.6666667F * totalParticipantNumber.intValue()) {
				Vote vote = getMode(votes, totalParticipantNumber);
				// getMode returns a copy, so raising the round does not change any stored vote.
				vote.setRoundNumber(vote.getRoundNumber() + 1);
				if (vote.getDecideFlag()) {
					decide(sessionId, vote);
				} else {
					voting(sessionId, vote);
				}
			} else {
				LoggingSingleton
						.getInstance()
						.log(Level.INFO,
								getClass().getName(),
								Thread.currentThread().getStackTrace()[1]
										.getMethodName(),
								"Not enough votes to decide. Total number= " + totalParticipantNumber + " . Received votes: " + votes);
			}
		}
	}

	private Vote getMode(List<Vote> votes, Integer participantNumber) {
		// TreeMultiset groups and orders votes by Vote's compareTo, so votes comparing equal count
		// as one value.
		TreeMultiset<Vote> values = TreeMultiset.create(votes);
		int maxCount = 0;
		Vote decision = null;
		for (Vote vote : values.elementSet()) {
			// Walking the elements in ascending order keeps the first value with the highest
			// count, so ties go to the lowest value in compareTo order, e.g. a,a,b,b gives a.
			if (values.count(vote) > maxCount) {
				maxCount = values.count(vote);
				decision = vote;
			} else {
				if (values.count(vote) == maxCount) {
					if (decision.compareTo(vote) > 0) {
						decision = vote;
					}
				}
			}
		}
		if (decision == null) {
			return null;
		}
		// A copy, so that the flag and the next round are not set on a stored vote.
		Vote result = new Vote(decision.getValue(), decision.getRoundNumber());
		// The decide flag needs the mode alone to exceed two thirds, e.g. 3 equal votes out of 4
		// participants.
		if (values.count(decision) > 0.6666667F * participantNumber.intValue()) {
			result.setDecideFlag(true);
		}
		return result;
	}

	private class Processor4ConsensusNode implements Processor<Descriptor> {
		@Override
		public void process(Descriptor value) throws Exception {
			// The descriptor delivered by the subscription is paired with the payload bytes
			// fetched by its document id.
			Message message = new Message(value,
					dodwan.pubSubService.getAsBytes(value.getDocumentId()));
			fire(message);
		}
	}

	public static void main(String[] args) {
		ArrayList<String> l1 = new ArrayList<String>();
		l1.add("info");
		l1.add("math");
		ArrayList<String> l2 = new ArrayList<String>();
		l2.add("meca");
		l2.add("math");
		ArrayList<String> l3 = new ArrayList<String>();
		l3.add("info");
		l3.add("meca");
		ArrayList<String> l4 = new ArrayList<String>();
		l4.add("*");
		// Builds a local node "con1" with profile l1 and a lease of 60,000,000 ms (about 16.7
		// hours), which subscribes and reloads stored state.
		ConsensusNode node1 = new ConsensusNode("con1", l1, 60000000L, true);
		
		
	}




}
