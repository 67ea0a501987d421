/*
 * Drives an interactive console for a consensus node: it reads answers line by line from a reader
 * and writes prompts and results to a PrintStream. The constructor first obtains the Dodwan,
 * context, participant-table and logging singletons so they exist before any command runs. start
 * runs the main menu loop and handles the node, session, reset and quit commands inline; the
 * public per-command methods repeat the same flows for callers that pass their own reader. This
 * host's node is found in the participant table by host name, and a new session starts with a vote
 * from its creator.
 */
package casa.consensus.consensusImpl;

import Logger.LoggingSingleton;

import casa.dodwan.util.SystemEnvironment;
import casa.joms.jndi.ContextSingleton;
import casa.joms.utile.DodwanSingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import nodes.ConsensusNode;

import participantTable.ParticipantTable;
import participantTable.ParticipantTableSingleton;

import utile.removeDirs;


public class ConsensusFactory {
	/**
	 * Shown at the front of every menu prompt in start.
	 */
	static String version="v5";
	
	/**
	 * Holds the last raw answer read for a profile or lease prompt; createConsensusNode and
	 * startSession both overwrite it.
	 */
	String in = null;
	public    Session session;
	public    ConsensusNode consensusNode;
	public    ParticipantTable participantTable;

	/**
	 * Only the side effect of creating each singleton matters here; the returned instances are
	 * discarded.
	 */
	public ConsensusFactory () {

		DodwanSingleton.getDodwan();
		ContextSingleton.getInstance();
		ParticipantTableSingleton.getInstance();
		LoggingSingleton.getInstance();
	}


	/**
	 * 
	 * @param sessionId
	 * @param participantList
	 * @param leaseTime : in milisec
	 * @return
	 */
	public Session createSession(String sessionId,
			Collection<ConsensusNode> participantList, long leaseTime) {

		return new Session(sessionId, participantList,
				leaseTime);
	}
	
	
	
	/**
	 * Prints each element of the collection on its own line; does nothing for null.
	 */
	private void printCollection(Collection<?> nodes,PrintStream out ) {

		if(nodes==null) return;
		Iterator <?> it = nodes.iterator();
		while(it.hasNext()){
			out.println(it.next());
		}
	}
	
	/**
	 * Prints the session signatures stored locally, read through a freshly built ConsensusNode,
	 * one per line.
	 */
	public void listSessions( String [] args,BufferedReader reader, PrintStream out) {
	    printCollection(new ConsensusNode().listLocalSigniture(),out);
	}
	
	
	/**
	 * Casts a vote from this host's node. The node must already be in the participant table, and
	 * the session id must have a stored signature on that node. The vote carries the node's
	 * current round for that session. End of input at a prompt returns without voting, and other
	 * failures print their stack trace.
	 */
	public void voting( String [] args,BufferedReader br, PrintStream out) {
		
		try {
			//*********************GET THE CONSENSUS NODE********************
			ConsensusNode node=null;
			node = ParticipantTableSingleton.getInstance().lookup(SystemEnvironment.host);
	
			if(node==null){
			out.println("You cannot vote if you are not a Consensus node\n Please create your consensus node first (using co n)");
			return ;
			}
			out.println(node);
		
			//**********************ENTER THE SESSION NAME TO VOTE**************
			boolean repeat=true;
			String sessionId=null;
			String value =null;
			
			
			out.println("Input a session name to vote");
			while(repeat){
				sessionId=br.readLine();
				if(sessionId==null) return;
				// An id is accepted only when the node holds a stored signature for it, so an
				// unknown session name is asked for again.
				if(node.readStoredSigniture(sessionId)==null){
					out.println("Input a VALIDE session name to vote");
				}else repeat=false;
			}
			repeat=true;
			
			//********************************ENTER YOUR VOTE***************
			out.println("Input your vote");
			while(repeat){
				value=br.readLine();		
				if(value==null) return;
				if(value==null||value.length()==0){
					out.println("Input a VALIDE vote");
				}else repeat=false;
			}
			
			//************************NOW VOTE*****************************		
			node.voting(sessionId,new Vote(value,node.readCurrentRound(sessionId)));
			
		} catch (Exception e) {
			
			e.printStackTrace();
		} 
		
	}

	public void listParticipantList( String [] args,BufferedReader reader, PrintStream out) {
		printCollection(ParticipantTableSingleton.getInstance().listAll(),out);
	}

	/**
	 * Looks up this host's node and creates one only when none exists, then prints the node either
	 * way.
	 */
	public void createConsensusNode( String [] args,BufferedReader reader, PrintStream out) {
		
		//there is no arg
		
		ConsensusNode node = null;

		try {
			node = ParticipantTableSingleton.getInstance().lookup(SystemEnvironment.host);

		} catch (Exception e1) {
			
			e1.printStackTrace();
		} 

		if(node==null){
			try {
									
				//*******************give a profile to the node
				out.println("Input Node Profile {tag tag} {nothing for wildcard} ");
				in=reader.readLine();

				ArrayList<String>profile=null;

				// An empty line leaves profile null, which the prompt calls a wildcard; otherwise
				// the line is split on single spaces, so "red blue" gives the tags red and blue.
				if(in.length()!=0){
					profile=new ArrayList<String>();
					String tags[]=in.split(" ");
					for(String tag:tags)profile.add(tag);
				}
				//*********************give a lease to the node

				out.println("Input Node Lease {millisecond} NULL for illimited");
				in=reader.readLine();

				Long lease = null;
				// An empty line leaves the lease null, meaning unlimited; a non-numeric line
				// throws NumberFormatException, which is caught below and leaves node null.
				if(in.length()!=0)lease=Long.valueOf(in);

				//*************************creating the node

				node = new ConsensusNode(SystemEnvironment.host,profile,lease,true);
			} catch (NumberFormatException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}//else the node exist already
		// Prints null when the lookup found nothing and creation failed.
		out.println(node);
	}


	/**
	 * Creates and starts a session through four prompts: a non-empty id, a participant profile, an
	 * optional lease and the creator's own vote.
	 */
	public void  startSession(String [] args,BufferedReader br, PrintStream out){

		try {
			//*********************ENTER SESSION ID***********************
			boolean repeat=true;
			String sessionId=null;
			
			
			out.println("Input a session id");
			while(repeat){
				sessionId=br.readLine();		
				if(sessionId.length()==0){
					out.println("Input a VALIDE session id");
				}else repeat=false;
			}
			
			//*************************ENTER SESSION PROFILE**********************************

			out.println("Input a session profile");
			repeat=true;
			String profile=null;
			Collection<ConsensusNode> nodes=null;
			while(repeat){
				profile=br.readLine();		
				if(profile.length()!=0){
					nodes=ParticipantTableSingleton.getInstance().list(profile);
					// A tag profile must match at least three participants. With two matches, for
					// example, those two are printed and the prompt repeats until a tag matches
					// three or more.
					if(nodes==null||nodes.size()<3){
						printCollection(nodes,out);
						out.println("Note enough participant... try another tag or wait");
					}else {
						printCollection(nodes,out);
						repeat=false;
					}
				}else {
					// An empty profile takes every known participant, with no minimum count.
					nodes=ParticipantTableSingleton.getInstance().listAll();
					printCollection(nodes,out);
					repeat=false;
				}
			}
			//*******************give a lease to the session

			out.println("Input Session Lease {millisecond} NULL for illimited");
			in=br.readLine();

			Long deadline = null;
			// Empty input means no deadline and is passed to Session as null.
			if(in.length()!=0)deadline=Long.valueOf(in);
			//create the session 
			Session session = new Session(sessionId,nodes,deadline);
			
			
			
			//**********************ENTER YOUR VOTE FOR THE SESSION*********************
			repeat=true;
			out.println("Input your vote to start session");
			String value =null;
			while(repeat){
				value=br.readLine();		
				if(value==null) return;
				if(value==null||value.length()==0){
					out.println("Input a VALIDE vote");
				}else repeat=false;
			}
			
			// The creator's opening vote is cast for round 0.
			session.start(new Vote(value,0l));
		} catch (NumberFormatException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}


	/**
	 * Clears local state by deleting three directories under the user's home:
	 * consensus.operations, DoDWAN and joms.operations. Each path is printed, and a directory is
	 * removed only if it exists.
	 */
	public void reset(String [] args,PrintStream out){
		
		File file=null;
		file = new File(System.getProperty("user.home"),"consensus.operations");
				
		out.println("Deleting.... "+file.getAbsolutePath());
		if(file.exists()){		
			removeDirs.remove(file);
		}
				
		file = new File(System.getProperty("user.home"),"DoDWAN");
		
		out.println("Deleting.... "+file.getAbsolutePath());
		if(file.exists()){		
			removeDirs.remove(file);
		}
		
		file = new File(System.getProperty("user.home"),"joms.operations");
		
		out.println("Deleting.... "+file.getAbsolutePath());
		if(file.exists()){		
			removeDirs.remove(file);
		}
	
		out.println("Done");
		
	}
	
	/**
	 * Runs the menu until the user quits or input ends; each command repeats the steps of
	 * createConsensusNode, voting, startSession or reset inline. An exception in one command is
	 * printed, and the loop then shows the menu again instead of ending.
	 */
	public void start(PrintStream out){

		BufferedReader br = new BufferedReader (new InputStreamReader(System.in));
		while(true){
			try {
				out.println(version+" : (N)ode, (S)ession, (R)eset or (Q)uit");

				String in=br.readLine();
				if(in==null) return;

				//********************create or use a node

				if( in.equalsIgnoreCase("node")||in.equalsIgnoreCase("n") ||in.equalsIgnoreCase("o")){

					ConsensusNode node = null;


					node = ParticipantTableSingleton.getInstance().lookup(SystemEnvironment.host);


					if(node==null){

						//*******************give a profile to the node
						out.println("Input Node Profile {tag tag} {nothing for wildcard} ");
						in=br.readLine();

						ArrayList<String>profile=null;

						if(in.length()!=0){
							profile=new ArrayList<String>();
							String tags[]=in.split(" ");
							for(String tag:tags)profile.add(tag);
						}
						//*********************give a lease to the node

						out.println("Input Node Lease {millisecond} NULL for illimited");
						in=br.readLine();

						Long lease = null;
						if(in.length()!=0)lease=Long.valueOf(in);

						//*************************creating the node

						node = new ConsensusNode(SystemEnvironment.host,profile,lease,true);

					}//else the node exist already
					out.println(node);

					//*****************************enter the session name to vote to 	

					boolean repeat=true;
					String sessionId=null;
					String value =null;
					out.println("Input a session name to vote");
					while(repeat){
						sessionId=br.readLine();		
						if(sessionId==null) return;
						if(node.readStoredSigniture(sessionId)==null){
							out.println("Input a VALIDE session name to vote");
						}else repeat=false;
					}
					repeat=true;
					out.println("Input your vote");
					while(repeat){
						value=br.readLine();		
						if(value==null) return;
						if(value==null||value.length()==0){
							out.println("Input a VALIDE vote");
						}else repeat=false;
					}
					
					//now vote		
					
					node.voting(sessionId,new Vote(value,node.readCurrentRound(sessionId)));

				}else if(in.equalsIgnoreCase("session")||in.equalsIgnoreCase("s")){

					//*********************ENTER SESSION ID***********************
					boolean repeat=true;
					String sessionId=null;
					
					
					out.println("Input a session id");
					while(repeat){
						sessionId=br.readLine();		
						if(sessionId.length()==0){
							out.println("Input a VALIDE session id");
						}else repeat=false;
					}
					
					//*************************ENTER SESSION PROFILE**********************************
				

					out.println("Input a session profile");
					repeat=true;
					String profile=null;
					Collection<ConsensusNode> nodes=null;
					while(repeat){
						profile=br.readLine();		
						if(profile.length()!=0){
							nodes=ParticipantTableSingleton.getInstance().list(profile);
							// Same three-participant minimum as startSession, but here rejected
							// matches are printed as a single collection line rather than one node
							// per line.
							if(nodes==null||nodes.size()<3){
								out.println(nodes);
								out.println("Note enough participant... try another tag or wait");
							}else repeat=false;
						}else {
							nodes=ParticipantTableSingleton.getInstance().listAll();
							repeat=false;
						}
					}
					//*******************give a lease to the session

					out.println("Input Session Lease {millisecond} NULL for illimited");
					in=br.readLine();

					Long deadline = null;
					if(in.length()!=0)deadline=Long.valueOf(in);
					//create the session 
					Session session = new Session(sessionId,nodes,deadline);
					
					
					
					//**********************ENTER YOUR VOTE FOR THE SESSION*********************
					repeat=true;
					out.println("Input your vote to start session");
					String value =null;
					while(repeat){
						value=br.readLine();		
						if(value==null) return;
						if(value==null||value.length()==0){
							out.println("Input a VALIDE vote");
						}else repeat=false;
					}
					
					session.start(new Vote(value,0l));

				}else if(in.equalsIgnoreCase("reset")||in.equalsIgnoreCase("r")){
					File file=null;
					file = new File(System.getProperty("user.home"),"consensus.operations");
					
					out.println("Deleting.... "+file.getAbsolutePath());
					if(file.exists()){		
						removeDirs.remove(file);
					}
					
					file = new File(System.getProperty("user.home"),"DoDWAN");
					
					out.println("Deleting.... "+file.getAbsolutePath());
					if(file.exists()){		
						removeDirs.remove(file);
					}
					
					file = new File(System.getProperty("user.home"),"joms.operations");
					
					out.println("Deleting.... "+file.getAbsolutePath());
					if(file.exists()){		
						removeDirs.remove(file);
					}
				
					out.println("Done");
				}else if(in.equalsIgnoreCase("quit")||in.equalsIgnoreCase("q")){


					// Quit ends the whole JVM, not just this loop.
					System.exit(0);
				}
				else{
					out.println("try again...");
				}
			} catch (Exception e1) {
				
				e1.printStackTrace();
			} 
		
		}	

	}

	/**
	 * Runs the console against standard input and output.
	 */
	public static void main(String[] args) {			
		new ConsensusFactory().start(System.out);
	}
}
