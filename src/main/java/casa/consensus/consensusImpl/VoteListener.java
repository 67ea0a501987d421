package casa.consensus.consensusImpl;

import java.util.List;

public interface VoteListener {
	
	void onVote(String sessionId,List<Vote> x,Integer roundNumber,boolean decesion);
}
