/*
 * Callback interface receiving a session's votes, round number and decision flag.
 */
package casa.consensus.consensusImpl;

import java.util.List;

public interface VoteListener {
	
	void onVote(String sessionId,List<Vote> votes,Integer roundNumber,boolean decesion);
}
