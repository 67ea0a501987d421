package casa.joms.basic;

import casa.joms.Destination;
import casa.joms.jndi.Context;
import casa.joms.jndi.ContextListener;
import casa.joms.jndi.ContextSingleton;

import java.io.PrintStream;

/**
 * This class prints all elements of the namespace. To use this class one must add instantiate and start it manually.
 *
 */
public class jndiListener
{

	/**
	 * The singleton context is fetched when the listener object is constructed.
	 */
	Context jndi = ContextSingleton.getInstance();

	PrintStream out;

	public jndiListener(PrintStream out)
	{
		this.out = out;
	}

	/**
	 * This class is simplest implementation of a ContextListener. This listener will be called upon any update of the
	 * JNDI namespace. Any such update will result in calling the <code>onUpdate</code> method.
	 *
	 */
	public class MyListener implements ContextListener
	{
		/* (non-Javadoc)
		 * @see casa.joms.jndi.ContextListener#onUpdate(casa.joms.Destination, java.lang.String)
		 */
		@Override
		public void onUpdate(Destination dest, String operationType)
		{
			out.println("jndiListener::onUpdate(): JNDI namespace has been updated");
			// Every update, whatever the destination or operation, prints the complete namespace
			// state rather than only the change.
			jndi.stateOfJndi(out);
		}
	}

	public void start()
	{
		// create a listener to our JNDI and add it as a listener.
		jndi.addListener(new MyListener());
		
		out.println("The JNDI listener hass been successfully added");
	}

}
