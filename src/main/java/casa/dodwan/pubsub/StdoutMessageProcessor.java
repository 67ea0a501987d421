package casa.dodwan.pubsub;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.util.Processor;

/**
 * Prints the descriptor of each document delivered to a subscription on the standard output.
 */
public class StdoutMessageProcessor implements Processor<Descriptor>
{

    @Override
    public void process(Descriptor desc) throws Exception
    {
        System.out.println("StdoutMessageProcessor: received " + desc);
    }

    @Override
    public String toString()
    {
        return "StdoutMessageProcessor";
    }

}
