/*
 * Publishes a vote to a set of participants as one consensus document through the shared Dodwan
 * publish/subscribe service. The argument constructor runs init, which fetches the Dodwan instance
 * and subscribes to "mule" with a processor that ignores what it gets. start checks the fields,
 * records each participant's destination id in a descriptor, lets prepare2Publish add the
 * protocol, session id, absolute deadline, unique id, source host and participant count, then
 * publishes the vote's bytes.
 */
package casa.consensus.consensusImpl;

import Logger.LoggingSingleton;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.run.Dodwan;
import casa.dodwan.util.Processor;
import casa.dodwan.util.SystemEnvironment;
import casa.joms.jndi.Context;
import casa.joms.jndi.ContextSingleton;
import casa.joms.utile.DodwanSingleton;

import configuration.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;

import nodes.ConsensusNode;

import participantTable.ParticipantTableSingleton;

public class Session  {

	private String sessionId = null;
	private Collection<ConsensusNode> participants = null;
	/**
	 * A relative duration in milliseconds; prepare2Publish adds it to the current time to build
	 * the document's deadline.
	 */
	private Long deadline = null;

	private Context jndi = ContextSingleton.getInstance();

	private Dodwan dodwan=null;

	
	private void init(){
		this.dodwan=DodwanSingleton.getDodwan();
		
		/*****************************************************************************
		 * dummy subscription to the mule for the consensus protocol
		 ***************************************************************************/
		Descriptor desc=new Descriptor();
		desc.setAttribute("protocol", "consensus");
    	dodwan.pubSubService.addSubscription("mule", desc,new Processor4dummy());
	}

	protected Session() {}

	protected Session(String sessionId,
			Collection<ConsensusNode> participants, Long deadline) { // deadline
		// is in mili
		super();

		// init sets dodwan, which start needs in order to publish.
		init();
		this.sessionId=Configuration.formalizeConsensusSessionName(sessionId);
		this.participants=participants;

		// A null deadline means unlimited and becomes Long.MAX_VALUE; prepare2Publish keeps this
		// from overflowing.
		if (deadline == null) {
			deadline = Long.MAX_VALUE;
		}

		this.deadline=deadline;
		
	}

	
	public void start(Vote vote){
		// An empty participant collection is refused just like a null field: a warning is logged
		// and nothing is published.
		if(getSessionID()==null||getParticipants()==null||getDeadline()==null||getParticipants().size()==0) {
			LoggingSingleton.getInstance().log(Level.WARNING, getClass().getName(), Thread.currentThread().getStackTrace()[1].getMethodName(), 
					"Cannot start a session with a null parameter or with no participant");
			return ;
		}
		try {

			Iterator<ConsensusNode> it = getParticipants().iterator();

			ConsensusNode node=null;	
			Descriptor desc= new Descriptor();
			while (it.hasNext()) {
				node = it.next();
				// Each participant id becomes an attribute name with the value "destination", so
				// two participants with the same id share one attribute.
				desc.setAttribute(node.getDestId(),"destination");
			}

			// descriptor	
			desc=prepare2Publish(desc,getParticipants().size());
			
			LoggingSingleton.getInstance().log(Level.INFO, getClass().getName(), Thread.currentThread().getStackTrace()[1].getMethodName(), "The signiture of the session: "+getSessionID());
			LoggingSingleton.getInstance().log(Level.INFO, getClass().getName(), Thread.currentThread().getStackTrace()[1].getMethodName(), 	desc.toString());	


			// payload	
			byte[] payload=vote.getObject();

			// GO Publish...	


			dodwan.pubSubService.publish(desc, payload);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	
	
	// ////////////////////////////////////////////////////////////////
	//                self-explanatory internal methode
	// ////////////////////////////////////////////////////////////////
	private Descriptor  prepare2Publish(Descriptor desc,Integer participantNumber){
		if (desc==null) return null;
				
		// protocol and cachable are filled only when absent, so values already set survive;
		// sessionid is always overwritten.
		if(desc.getAttribute("protocol")==null)desc.setAttribute("protocol", "consensus");
		//default is "true"
		if(desc.getAttribute("cachable")==null)desc.setAttribute("cachable", "true");

		desc.setAttribute("sessionid", getSessionID());
		
		// saturate so that an unlimited deadline does not overflow into the past
		long now=System.currentTimeMillis();
		// With now = 1000 and deadline = 5000, end = 6000. With deadline = Long.MAX_VALUE, the
		// test is true, so end stays Long.MAX_VALUE instead of wrapping to a negative time.
		long end=(this.getDeadline()>Long.MAX_VALUE-now)?Long.MAX_VALUE:this.getDeadline()+now;
		desc.setDeadline(new Date(end));		
		desc.setUniqueDocumentId();		
		desc.setSource(SystemEnvironment.host);
		
		// total is the participant count, for example "3" for three participants.
		if(participantNumber!=null) desc.setAttribute("total", String.valueOf(participantNumber));
		
		return desc;				
	}

	////////////////////////////////////////////////////////////////
	public String getSessionID() {
		return sessionId;
	}

	public void setSessionID(String sessionId) {
		this.sessionId = Configuration.formalizeConsensusSessionName(sessionId);
	}

	public Collection<ConsensusNode> getParticipants() {
		return participants;
	}

	public void setParticipants(Collection<ConsensusNode> participants) {
		this.participants = participants;
	}

	public Long getDeadline() {
		return deadline;
	}

	public void setDeadline(Long deadline) {
		// Unlike the constructor, this keeps a null deadline as null, and start then refuses to
		// run.
		this.deadline = deadline;
	}
	    
	/**
	 * Receives the documents of the subscription made in init and does nothing with them.
	 */
	private class Processor4dummy implements Processor<Descriptor>{

		@Override
		public void process(Descriptor value) throws Exception {
		}
	}
	
	public static void main(String[] args) {
		

		ArrayList<String> l = new ArrayList<String>();

		String name = "rr";
		// Builds session "rr" with no participants, then fills them from the participant table
		// under "info" before starting a vote.
		Session session = new Session(name,null, null);
		session.setParticipants(ParticipantTableSingleton.getInstance().list("info"));
		System.out.println(ParticipantTableSingleton.getInstance().list("info"));
		session.start(new Vote("S",0l));
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		ArrayList<String> l2 = new ArrayList<String>();
		l2.add("*");
		}

}
