/*
 * Callback interface told the id of a new session.
 */
package casa.consensus.consensusImpl;

public interface NewSessionListener {
	
	void onSession (String Sessionid);

}
