package casa.joms.jndi;

/**
 * Global point of access to the one JNDI context of this host.
 */
public class ContextSingleton {

	private static Context context = null;

	private ContextSingleton(){
	}

	/**
	 * Creates (if needed) and returns the JNDI context
	 * @return Context
	 */
	public static synchronized Context getInstance() {
		if(context==null){
			context = new Context();
		}
		return context;
	}

}
