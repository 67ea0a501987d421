/*
 * Callback contract for pub/sub events: a local publication, the arrival of one fragment with its
 * total and missing fragment counts, and a complete message; the last two also carry the
 * subscription's processor.
 */
package casa.dodwan.pubsub;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.util.Processor;

public interface PubSubListener
{
  public void publish(Descriptor descriptor);

  public void newFragmentReceived(String key, int nbFragments, int nbMissingFragments, 
				  Descriptor desc, Processor<Descriptor> proc);

  public void newMessageReceived(Descriptor desc, Processor<Descriptor> proc);
}
