package casa.joms.future;

/**
 * Global point of access to the one Mediator of this host.
 */
public class MediatorSingleton {

	private static Mediator mediator = null;

	private MediatorSingleton(){
	}

	/**
	 * Creates (if needed) and returns the Mediator
	 * @return Mediator
	 */
	public static synchronized Mediator getInstance() {
		if(mediator==null){
			mediator = new Mediator();
		}
		return mediator;
	}

}
