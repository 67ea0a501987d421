/*
 * Holds one consensus vote: a text value, the round it belongs to, and a flag that marks it as a
 * decision rather than a plain vote. getObject turns a vote into Java serialization bytes and
 * setObject rebuilds a vote from such bytes, so votes can travel as byte arrays. Both methods
 * return null instead of throwing when conversion fails. Votes are ordered by value alone,
 * ignoring case, round and flag.
 */
package casa.consensus.consensusImpl;

import Logger.LoggingSingleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.logging.Level;

import javax.jms.JMSException;

public class Vote implements Serializable,Comparable<Vote>{

	private static final long serialVersionUID = 1L;	
	private String value;
	private Long roundNumber;
	
	/**
	 * False by default, so a new vote is a plain vote until it is marked as the decision.
	 */
	private boolean decideFlag = false;
	
	public Vote(){};
	public Vote(String value,Long roundNumber){
		this.value=value;
		this.roundNumber= roundNumber;
	}
	
	public void setDecideFlag(boolean decideFlag){
		this.decideFlag=decideFlag;
	}
	
	public boolean getDecideFlag(){
		return decideFlag;
	}
	
	public void setValue(String value){
		this.value = value;
	}
	
	public void setRoundNumber(Long roundNumber){
		this.roundNumber= roundNumber;
	}
	
	public String getValue(){
		return this.value;
	}
	
	public Long getRoundNumber(){
		return this.roundNumber;
	}
	
	public String toString(){
		return  getValue()+" "+getRoundNumber()+" "+ (getDecideFlag() ?"decesion":"vote"); 
		
	}

	/**
	 * The filter admits only the Vote, Long and Number classes and rejects every other class, so
	 * bytes holding any other object make readObject fail. The failure is logged as SEVERE and
	 * null is returned.
	 */
	public static Vote setObject(byte [] byteArray) {
		Object obj = null;
		try {

			ByteArrayInputStream in = new ByteArrayInputStream(byteArray);
			ObjectInputStream objectInputStream = new ObjectInputStream(in);
			// A vote holds only its value, its round (a Long) and its flag
			objectInputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
					"casa.consensus.consensusImpl.Vote;java.lang.Long;java.lang.Number;!*"));
			obj = objectInputStream.readObject();

		} catch (Exception e) {
			LoggingSingleton.getInstance().log(Level.SEVERE, "Vote", e.getStackTrace()[1].getMethodName(), e.getMessage());
		}
		return  (Vote )obj;
	}


	/**
	 * Serializes this vote with its value, round and flag; on an error the exception is printed
	 * and null is returned.
	 */
	public byte [] getObject() throws JMSException {
		byte[] result =null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);
			objectOutputStream.writeObject(this);
			out.flush();
			objectOutputStream.flush();
			result = out.toByteArray();	
			out.close();
			objectOutputStream.close();

		} catch (Exception e) {

			System.out.println(e);
		}
		return result;
	}


	
	public static void main(String[] args) {
		Vote vote = new Vote("Sample",1l);
		vote.setValue("hala");
		vote.setRoundNumber(3l);
		vote.setDecideFlag(true);
		System.out.println(vote);
	
	}
	
	@Override
	public int compareTo(Vote that){
	        // The same instance is equal at once; otherwise "Yes" and "yes" compare as 0 even when
	        // their rounds or flags differ.
	        if ( this == that ) return 0;

	        //case-insensitive comparison of the vote values
	        return ( this.getValue().toLowerCase() ).compareTo( that.getValue().toLowerCase() );

	}

}
