package casa.dodwan.message;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.pubsub.PubSubListener;
import casa.dodwan.util.Logger;
import casa.dodwan.util.Processor;
import casa.dodwan.util.Sink;
import casa.dodwan.util.Verbosity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Description : A processor that assembles incoming fragmented messages and
 * forwards them to other processes. In addition an assembler forwards
 * non-fragmented messages to processes.
 * </p>
 */
public class MessageAssembler implements Sink<Descriptor> {

	private Map<String, AssemblyLine> map_;

	private Processor<Descriptor> processor_;

	private PubSubListener listener_ = null;

	/**
	 * Verbosity switch
	 */
	public Verbosity verbosity = new Verbosity();

	// TODO: clean up the implementation
	// TODO: implement a garbage collection thread

	public MessageAssembler(Processor<Descriptor> processor, PubSubListener listener) {
		map_ = new HashMap<String, AssemblyLine>();
		processor_ = processor;
		listener_ = listener;
	}

	public int getNbDocuments() {
		return map_.size();
	}

	/**
	 * @return The processor associated with the message assembler
	 */
	public Processor<Descriptor> getProcessor() {
		return processor_;
	}

	public Collection<AssemblyLine> getAssemblyLines() {
		Collection<AssemblyLine> lines = new ArrayList<AssemblyLine>(map_.values());
		// Documents already processed are kept with a null assembly line
		lines.removeAll(Collections.singleton(null));
		return lines;
	}

	/**
	 * Process a message fragment.
	 * 
	 * @param fragDesc
	 *            The descriptor of the fragment to be processed
	 */
	private void processFragment(Descriptor fragDesc) throws Exception {
		if (verbosity.isEnabled()) {
			System.out.println("  Processing a fragment");
		}
		
		String docId = fragDesc.getOriginalDocumentId();
		int nbFrags = fragDesc.getNbFragments();
		int fragId = fragDesc.getFragmentId();

		// Sanitization
		if (docId == null) {
			if (verbosity.isEnabled()) {
				System.out.println("  Abort: the original document id "
						+ "is missing");
			}
			return;
		}

		// Sanitization
		if (nbFrags <= 0 || fragId < 0 || fragId >= nbFrags) {
			if (verbosity.isEnabled()) {
				System.out.println("  Abort: invalid fragment id "
						+ fragId + "/" + nbFrags);
			}
			return;
		}

		// Retrieve or Create the assembly line beeing built for this
		// document
		AssemblyLine assemblyLine = null;
		if (map_.containsKey(docId)) {
			assemblyLine = map_.get(docId);
			if (assemblyLine == null) {
				if (verbosity.isEnabled()) {
					System.out.println("  Abort: the document has already "
							+ "been processed");
				}
				return;
			}
		} else {
			if (verbosity.isEnabled()) {
				System.out.println("  Initiating a new assembly line for"
						+ " document '" + docId + "'");
			}
			assemblyLine = new AssemblyLine(docId, nbFrags);
			map_.put(docId, assemblyLine);
		}

		// Sanitization
		if (nbFrags != assemblyLine.getNbFragments()) {
			if (verbosity.isEnabled()) {
				System.out.println("  Abort: invalid "
						+ "number of fragments");
			}
			return;
		}

		// Append the fragment if it has not already been received
		if (!assemblyLine.containsFragment(fragId)) {
			if (verbosity.isEnabled()) {
				System.out.println("  Processing fragment " + fragId + "/"
						+ nbFrags + " in the assembly line of " 
						+ "document '" + docId + "'");
			}
			assemblyLine.put(fragId);
			int nbMissingFrags = assemblyLine.getNbMissingFragments();
			Logger.log("pubsub", "< fragment(id=" + docId + ")");
			if (listener_ != null)  
				listener_.newFragmentReceived(docId, nbFrags, 
						nbMissingFrags, fragDesc, processor_);
		}
		
		// Process the message if/when the assembly is complete
		if (assemblyLine.assemblyComplete()) {
			if (verbosity.isEnabled()) {
				System.out.println("  Assembly complete for document '"
						+ docId + "'" + "\n" + "  Writing sequence");
			}
			
			if (processor_ != null) {
				// Construct the descriptor of the assembled document
				Descriptor descriptor = new Descriptor(fragDesc);
				descriptor.setDocumentId(docId);
				Logger.log("pubsub", "< message(id=" + docId + ")");
				processor_.process(descriptor);
				if (listener_ != null)
					listener_.newMessageReceived(descriptor, processor_);
			}
			
			// Replace the assembly line by null, which marks the document as processed
			map_.put(docId, null);
		}
	}

	public String toString() {
		return "MessageAssembler(nbAssemblyLines="
				+ getAssemblyLines().size() + ", "
				+ "processor= " + processor_ + ")";
	}

	public void write(Descriptor desc) throws Exception {
		if (map_.containsKey(desc.getOriginalDocumentId()) 
				& map_.get(desc.getOriginalDocumentId()) == null) {
			if (verbosity.isEnabled())
				System.out.println("Message already processed");
			return;
		}
		if (verbosity.isEnabled()) {
			String key = desc.getKey();
			System.out.println("MessageAssembler.write('" + key + "')");
		}
		processFragment(desc);
	}

}
