package casa.joms.admin;

import casa.dodwan.run.Dodwan;
import casa.joms.utile.DodwanSingleton;

/**
 * 
 * This class implements a global point of access for the AdminTools object. It is a
 * singleton object which should ensure that there is only one instance of AdminTools 
 * for all the JMS appications running on the same host.
 * <P>
 * 
 *
 */
public class AdminToolsSingleton {
	
	private static AdminTools atools = null;
	
	
    /**
     * AdminToolsSingleton Constructor.
     */
	private AdminToolsSingleton(){		
	}
	
	
    /**
     * This method instantiates (if needed), and returns an instance of AdminTools object 
     * based on an underlying DoDWAN middleware whose reference is provided by DoDWANSingleton class 
     * @return AdminTools  -- an instance of the class AdminTools
     */
	public static AdminTools getInstance() {
		if(atools==null){
			atools = new AdminTools();
		}
		return atools;
	}
	
	
    /**
     * This method instantiates (if needed), and returns an instance of AdminTools 
     * based on an underlying DoDWAN middleware instance.
     * @param dodwan  -- A reference to the underling Dodwan middleware instance.
     * @return AdminTools  -- an instance of the class AdminTools
     */
	public static AdminTools getInstance(Dodwan dodwan) {
		DodwanSingleton.setDodwan(dodwan); 
		if(atools==null){
			atools = new AdminTools();
		}
		return atools;
	}


}
