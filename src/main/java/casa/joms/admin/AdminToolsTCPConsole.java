package casa.joms.admin;

import casa.dodwan.run.Dodwan;
import casa.dodwan.util.Console;
import casa.dodwan.util.ConsoleServer;
import casa.joms.configuration.Configuration;
import casa.joms.utile.DodwanSingleton;

/**
 * 
 * This class implements JMS console based on some TCP connection
 * <P>
 * 
 * A list of possible commands can be retrieved by typing <i>help</i> or <i>h</i>.
 *
 *
 */
public class AdminToolsTCPConsole {

	/**
	 * a console for a given JMS peer
	 */
	private Console console = null;
	
	/**
	 * The JMS console.
	 */
	private AdminToolsConsole adminToolsConsole = null;
	
	
	/**
	 * A reference to the DoDWAN middleware
	 */
	
	private Dodwan dodwan = null;
	
	/**
	 * This class should ensure that DoDWAN middleware is running and will initiate a <B>ConsoleServer</B> waiting 
	 * for incoming connection in a given port. The default port used by this console is 
	 * mentioned in configuration.properties file.
	 */
	
	public AdminToolsTCPConsole(){
		dodwan = DodwanSingleton.getDodwan();
		adminToolsConsole = new AdminToolsConsole();
		console = new Console();
		console.addSubConsole("t", "[t]ransmission", dodwan.transmissionService.console());
		console.addSubConsole("ca", "[ca]che", dodwan.cacheService.console());
		console.addSubConsole("ps", "[ps]", dodwan.pubSubService.console());
		console.addSubConsole("kr", "[kr]ypto", dodwan.cryptoService.console());
		console.addSubConsole("g", "[g]ossiping", dodwan.gossipingService.console());
		console.addSubConsole("j", "[j]ms", adminToolsConsole);
		console.quitAllowed(true);
		open();
	}

    /**
     * This method should open a server socket for this DoDWAN instance 
     * based on a port mentioned in the configuration.properties file. 
     */
	
	private void open(){
		Configuration configuration = new Configuration();
		int port = configuration.getPort();
		// create a console server for this JMS peer
		try{
			ConsoleServer persistentServer = new ConsoleServer(port, console, true);
			persistentServer.setDaemon(true);
			persistentServer.start();
			System.out.println("Configuration file:");
			System.out.println("Console port number: "+configuration.getPort());
			float dy = ((new Float(configuration.getTTL())).floatValue())/(1000f*60f*60f*24f);
			System.out.println("Time to live for refreshing mechanism: "+configuration.getTTL()+" ms <=> "+dy+" days");
			System.out.println("Graceful property is: "+(configuration.getGracefulProperty()?"on":"off"));
			System.out.println("File name is: "+configuration.getFileName());
		}catch(Exception e){
			System.err.println("AdminToolsTCPConsole: could not initiate a console server on TCP port #" + port);
		}	
	}


    /**
     * This method returns the reference to the JMS console
     * @return Console  -- JMS console
     */
	public Console getConsole(){
	return adminToolsConsole;	
	}


	public static void  main(String args[]){
		Dodwan dodwan = DodwanSingleton.getDodwan();
		new AdminToolsTCPConsole();
		dodwan.doWait();
	}

}
