/*
 * Turns each Descriptor passed to process into a joms Message by fetching the document's payload
 * bytes from the Dodwan pub/sub service by document id, then delivers it. When noLocal is set, a
 * message whose CONNECTION attribute equals the session's connection ID, ignoring case, is
 * dropped. Every other message goes to the shared mediator, to the session's listener if one is
 * set, and to the session's commit list when the session is transacted. Delivery reads session
 * fields, so process expects the session-taking constructor.
 */
package casa.joms.utile;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.util.Processor;
import casa.joms.Message;
import casa.joms.Session;
import casa.joms.future.Mediator;
import casa.joms.future.MediatorSingleton;

public class MyProcess implements Processor<Descriptor> {
	public Message nxtMsg = null;
	private Session session;
	private boolean noLocal;
	private boolean manipulate;
	private Mediator mediator = MediatorSingleton.getInstance();

	public MyProcess() {
		this.nxtMsg = new Message();
	}

	public MyProcess(Session session) {
		this.session = session;
		this.nxtMsg = new Message();
	}

	public void setNoLocal(boolean b) {
		noLocal = b;
	}

	public void process(Descriptor mydesc) throws Exception {

		System.out.println("New Mesaage la la la la la");
		casa.dodwan.message.Message message = new casa.dodwan.message.Message(
				mydesc,
				DodwanSingleton.getDodwan().pubSubService
						.getAsBytes(mydesc.getDocumentId()));

		manipulate = true;

		// a message of its own for each descriptor, since the transacted list keeps them all
		nxtMsg = new Message();
		nxtMsg.setPayload(message.getPayload());
		nxtMsg.setDescriptor(message.getDescriptor());

		if (noLocal) {
			String nxtMsgConID = null;
			String thsMsgConID = null;
			if (nxtMsg.propertyExists("CONNECTION") == true) {
				nxtMsgConID = nxtMsg.getDescriptor().getAttribute("CONNECTION");
				System.out.println(nxtMsgConID);
			} else {
				System.out
						.println("There is no connection ID in the received message");
			}

			if (session.getConnection().getConnectionID() != null) {
				thsMsgConID = session.getConnection().getConnectionID();
				System.out.println(thsMsgConID);
			} else {
				System.out.println("These is no connection ID for this session");
			}

			// Suppression needs both IDs; if either is missing, the message is still delivered.
			if (nxtMsgConID != null && thsMsgConID != null) {
				if (nxtMsgConID.equalsIgnoreCase(thsMsgConID)) {
					manipulate = false;
				}
			}
		}
		// The mediator gets the Dodwan message, while the listener and commit list get the joms
		// copy built from the same descriptor and payload.
		if (manipulate == true) {
			System.out.println("Given to mediator\n");
			mediator.checkup(message);
			if (session.messageListener != null) {
				System.out.println("Calling the Session Listener");
				session.messageListener.onMessage(nxtMsg);
			}

			// In transacted sessions the message is added to commitRecMsgList after the listener
			// has already received it.
			if (session.getTransacted()) {
				System.out.println("TRANSACTED ="
						+ session.getTransacted());
				session.commitRecMsgList.add(nxtMsg);
				System.out.println(session.commitRecMsgList.size());
			}
		}
	}

	public void interrupt() {

	}

}
