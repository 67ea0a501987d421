/*
 * Passes every publish, fragment and complete-message event on to each listener registered through
 * the Listenable base, in the order getListeners yields them, after an optional console trace.
 * Being a PubSubListener itself, it can be handed anywhere one listener is expected, as
 * PubSubService does when it builds each MessageReceiver. A runtime exception from one listener
 * ends the loop and reaches the caller, so later listeners miss that event.
 */
package casa.dodwan.pubsub;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.util.Listenable;
import casa.dodwan.util.Processor;
import casa.dodwan.util.Verbosity;

public class PubSubEventDispatcher
extends Listenable<PubSubListener>
implements PubSubListener
{
  public Verbosity verbosity = new Verbosity();

  public void publish(Descriptor desc)
  {
    if (verbosity.isEnabled()) 
	System.out.println("PubSubEventDispatcher.publish(" + desc + ")");

    for (PubSubListener listener : getListeners()) 
	listener.publish(desc);
  }

  public void newFragmentReceived(String key, int nbFragments, int nbMissingFragments, 
				  Descriptor desc, Processor<Descriptor> proc)
  {
    if (verbosity.isEnabled()) 
	System.out.println("PubSubEventDispatcher.newFragmentReceived(" + 
			   key +", "+
			   nbFragments + ", " +
			   nbMissingFragments + ", " +
			   desc + ", " +
			   proc + ")");

    for (PubSubListener listener : getListeners()) 
	listener.newFragmentReceived(key, nbFragments, nbMissingFragments, desc, proc);
  }

  public void newMessageReceived(Descriptor desc, Processor<Descriptor> proc)
  {
    if (verbosity.isEnabled()) 
	System.out.println("PubSubEventDispatcher.newMessageReceived(" + desc +", "+ proc + ")");

    for (PubSubListener listener : getListeners()) 
	listener.newMessageReceived(desc, proc);
  }

}
