package casa.joms;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.util.SystemEnvironment;
import casa.joms.utile.DodwanSingleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Destination object of JOMS: a type ("TOPIC" or "QUEUE"), an id, a deadline and a consensus
 * profile. It becomes known to the JNDI context of every node through publishDistination().
 *
 * @see Topic
 * @see Queue
 */
public class Destination implements javax.jms.Destination, Serializable{

	private static final long serialVersionUID = 1L;
	protected String destID = null;
	protected String type = null;
	protected Date deadline = null;
	protected ArrayList<String> profileConsensus = null;

	public Destination() {

	}

	public Destination(String type, String destID) {
		this.type = type;
		this.destID = destID;
	}

	public String getDestId() {
		return destID;
	}

	public String getType() {
		return type;
	}

	public Date getDeadline() {
		return deadline;
	}

	public void setDeadline(Date deadline) {
		this.deadline = deadline;
	}

	public ArrayList<String> getProfileConsensus() {
		return profileConsensus;
	}

	public void setProfileConsensus(ArrayList<String> profileConsensus) {
		this.profileConsensus = profileConsensus;
	}

	/**
	 * Reads the profile from the bytes given by getProfileConsensusAsBytes()
	 * @param bytes
	 */
	@SuppressWarnings("unchecked")
	public void setProfileConsensus(byte[] bytes) {
		try {
			ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));
			profileConsensus = (ArrayList<String>) objectInputStream.readObject();
		}catch(Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Returns the serialized profile; a null profile gives some bytes too.
	 */
	public byte[] getProfileConsensusAsBytes() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);
			objectOutputStream.writeObject(profileConsensus);
			objectOutputStream.flush();
			return out.toByteArray();
		}catch(Exception e) {
			System.out.println(e);
		}
		return null;
	}

	/**
	 * Announces this destination to the JNDI context of every node, this one included.
	 */
	public void publishDistination() {
		try {
			Descriptor desc = new Descriptor();
			desc.setAttribute("JNDI", "CONTEXT");
			desc.setAttribute("JNDI_CTRL", "BIND");
			desc.setAttribute("JNDI_TYPE", type);
			desc.setAttribute("JNDI_ID", destID);
			desc.setDeadline(deadline);
			desc.setAttribute("cachable", "true");
			desc.setDocumentId("DESTINATION_OBJECT:" + destID);
			desc.setSource(SystemEnvironment.host);
			DodwanSingleton.getDodwan().pubSubService.publish(desc, getProfileConsensusAsBytes());
		}catch(Exception e) {
			System.out.println(e);
		}
	}

	@Override
	public String toString() {
		return type + " " + destID + " (deadline: " + deadline + ")";
	}

}
