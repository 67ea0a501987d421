package casa.dodwan.config;

import casa.dodwan.util.ServiceEnvironment;
import casa.dodwan.util.SystemEnvironment;

import java.io.File;

public class DodwanEnvironment extends ServiceEnvironment 
{
    /** The local IP address */
    public String local_address = null;

    /** The IP address used for announces */
    public String remote_address = null;

    /** The name of the interface on which the daemon will answer. */
        public String interface_address = null;

    /** The UDP port number used by Dodwan */
    public int dtn_port = -1;

    /** The TCP port number used by the console */
    public int console_port = -1;

    /** The directory in which Dodwan will store data */
    public File directory = null;

    /** The period at which Dodwan will send HELO messages (in seconds) */
    public long announce_period = -1;

    /** The latency at which Dodwan will declare a node as silent (in seconds) */
    public long announce_latency = -1;

    /** The maximum size of a Dodwan datagram without docuware fragmentation (in bytes) */
    public int fragmentation_threshold = -1;
   

    /** The maximum size of the Dodwan payload (in bytes) */
    public int max_payload_size = -1;
 
	 /** Cache capacity in bytes, 0 means unlimited capacity*/
	 public int cache_capacity = -1;

    /** The directory in which Dodwan will store the neighbourhood info
      */
    public File neighbourhood_directory = null;

        /** The command used to issue console queries */
        public String neighbourhood_command = null;

	/** Specify wether or not the started daemon must initially be online
	*/
	public boolean start_online = false;

	/** 
	 * Do not respond to neighborhood solicitation
	 */
	public boolean passive_mode = false;
    /** The timeout for a transaction (in seconds) */
    public int transaction_timeout = 15;
    
    /** The capacity of the incoming offer queue (in number of datagrams) */
	public int offer_capacity = 1000;

	/** Activity period in seconds (optional)*/
	public long activity_period = 0;//0 means permanent activity
	
    // Public interface

    public static DodwanEnvironment getInstance()
    {   if (instance_==null) instance_ = new DodwanEnvironment();
        return instance_;
    }


    // Private

    private static DodwanEnvironment instance_;

    /** Load the properties.
      */
    public DodwanEnvironment()
    {   super("dodwan");
        loadProperties();
    }

    private void loadProperties()
    {   local_address = properties.getString("dodwan.local_address","::");
        System.out.println("local_address="+local_address);
        remote_address = properties.getString("dodwan.remote_address","FF02:0:0:0:236:1:2:3");
        System.out.println("remote_address="+remote_address);
        interface_address = properties.getString("dodwan.interface_address",null);
        System.out.println("interface_address="+interface_address);

        dtn_port = properties.getInteger("dodwan.dtn_port",8500);
        System.out.println("dodwan.dtn_port="+dtn_port);

        console_port = properties.getInteger("dodwan.console_port",8500);

        directory = new File(properties.getString("dodwan.directory",SystemEnvironment.varHostPath));

        announce_period = properties.getLong("dodwan.announce_period",15);
        System.out.println("announce_period="+announce_period);
        announce_latency = properties.getLong("dodwan.announce_latency",35);
        System.out.println("announce_latency="+announce_latency);
        
        fragmentation_threshold = properties.getQuantifiedInteger("dodwan.fragmentation_threshold",50000);
        System.out.println("frag_threshold="+fragmentation_threshold);

        max_payload_size = properties.getQuantifiedInteger("dodwan.max_payload_size",0);
        System.out.println("max_payload_size="+max_payload_size);
        
        cache_capacity = properties.getQuantifiedInteger("dodwan.cache_capacity",0);
		System.out.println("cache_capacity="+cache_capacity);
        
        neighbourhood_directory = new File(properties.getString("dodwan.neighbourhood_directory","/dev/shm/neighbourhood"));
        System.out.println("neighbourhood_directory="+neighbourhood_directory);

        neighbourhood_command = properties.getString("dodwan.neighbourhood_command","xterm -e ssh");
        System.out.println("neighbourhood_command="+neighbourhood_command);
        
        start_online = properties.getBoolean("dodwan.start_online",true);
        System.out.println("start_online="+start_online);

		passive_mode = properties.getBoolean("dodwan.passive_mode",false);
		System.out.println("passive_mode="+passive_mode);
		
        transaction_timeout = properties.getInteger("dodwan.transaction_timeout",15);
        System.out.println("transaction_timeout="+transaction_timeout);
        
        offer_capacity = properties.getInteger("dodwan.offer_capacity",1000);
		System.out.println("offer_capacity="+offer_capacity);
		
		
	    activity_period = properties.getLong("dodwan.activity_period",0);
		
		System.out.println("activity_period="+activity_period);
    }
}
