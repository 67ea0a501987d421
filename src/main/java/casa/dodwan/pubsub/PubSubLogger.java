/*
 * Writes one "pubsub" log line per event, keyed by the descriptor's document id: ">" marks a local
 * publication, "<" a received fragment or a complete message. Fragment counts and processors are
 * not logged.
 */
package casa.dodwan.pubsub;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.util.Logger;
import casa.dodwan.util.Processor;

public class PubSubLogger
implements PubSubListener
{
  public void publish(Descriptor descriptor)
  {
    String docId= descriptor.getDocumentId();
    Logger.log("pubsub","> publish id=" + docId);
  }

  public void newFragmentReceived(String k, int nbFrags, int nbMissingFrags, 
				  Descriptor desc, Processor<Descriptor> proc)
  {
    String docId= desc.getDocumentId();

    Logger.log("pubsub","< fragment(id=" + docId + ")");
  }

  public void newMessageReceived(Descriptor desc, Processor<Descriptor> proc)
  {
    String docId= desc.getDocumentId();

    Logger.log("pubsub","< id=" + docId);
  }
}
