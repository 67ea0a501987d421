package casa.joms.jndi;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.DescriptorZipBufferizer;
import casa.dodwan.docware.Payload;
import casa.dodwan.docware.PayloadBufferizer;
import casa.dodwan.run.Dodwan;
import casa.dodwan.util.FileBasedRepository;
import casa.dodwan.util.Processor;
import casa.joms.Destination;
import casa.joms.Queue;
import casa.joms.configuration.Configuration;
import casa.joms.utile.DodwanSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A name-to-Destination namespace held in memory and mirrored on disk: one descriptor per name
 * under the jndi directory, profile payloads in jndi.rep, and every bound name appended to the
 * history file. Bind requests arriving over the pub/sub service are applied through MyProcessor.
 */
public class Context implements Cloneable
{

    private Hashtable<String,Destination> map = new Hashtable<String, Destination>();
    private boolean closed;
    private Dodwan dodwan = null;
    private Descriptor pattern = null;
    private File jndiDir = new File(Configuration.getSuperDir(), "jndi");
    private FileBasedRepository<Descriptor> jndiFBR = new FileBasedRepository<Descriptor>(jndiDir,new DescriptorZipBufferizer());
    private File jndiRep =  new File(Configuration.getSuperDir(), "jndi.rep");
    private FileBasedRepository<Payload> jndiFBR_P = new FileBasedRepository<Payload>(jndiRep,new PayloadBufferizer());
    private File historyFile = new File(jndiDir, "history");
    private boolean stop;
    private ArrayList<String> history = new ArrayList<String>();
    private PrintWriter historyPW = null;
    private LineNumberReader historyLNR = null;
    private List<ContextListener> listeners = new ArrayList<ContextListener>();

    /**
     * Order matters here. The map and history must be ready before the subscription is added,
     * because incoming descriptors read both.
     */
    protected Context()
    {
        start();
        dodwan= DodwanSingleton.getDodwan();
        // During this call the map is still the empty field value, so the unbind inside isExpired
        // removes nothing and only the file delete takes effect.
        map = initializeMap();
        history=initializeHistory();
        closed = false;
        pattern = new Descriptor();
        pattern.setAttribute("JNDI", "CONTEXT");
        MyProcessor myProcessor = new MyProcessor();
        // The subscription is registered last, so the processor never sees a half-built context.
        dodwan.pubSubService.addSubscription("JNDI_CONTEXT",pattern,myProcessor);
    }
    public void addListener(ContextListener listener) {
        listeners.add(listener);
    }
    public void removeListener(ContextListener listener) {
        listeners.remove(listener);
    }
    private void fire(Destination dest, String operationType) {
        for (ContextListener listener : listeners) {
            listener.onUpdate(dest, operationType);
        }
    }

    /**
     * Extends a topic's deadline to now plus the TTL and pushes it to the cache entry and the disk
     * descriptor. Names that are not in the map are ignored.
     */
    public void refreshTopic(String destinationID)
    {
        // The entry leaves the map here and is put back below with its new deadline.
        Destination topic = map.remove(destinationID);
        if (topic == null) {
            return;
        }
        // The TTL is added to epoch milliseconds. For example, a TTL of 60000 puts the deadline
        // one minute from now.
        Date deadline = new Date(System.currentTimeMillis() + new Configuration().getTTL());
        topic.setDeadline(deadline);
        String id = "DESTINATION_OBJECT:" + destinationID;
        Descriptor pattern = dodwan.cacheService.cache.getDescriptor(id + "-0");
        if(pattern!=null)
        {
            System.out.println("Updating dodwan cache");
            pattern.setDeadline(deadline);
            try
            {
                dodwan.cacheService.cache.update(pattern);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        File file = new File(jndiDir,destinationID);
        file.delete();
        map.put(destinationID,topic);
        // Only the descriptor is rewritten; any payload stored in jndi.rep for this name is left
        // as it is.
        Descriptor desc = new Descriptor();
        desc.setAttribute("JNDI_ID",destinationID);
        desc.setAttribute("JNDI_TYPE","TOPIC");
        desc.setDeadline(deadline);
        jndiFBR.put(destinationID,desc);
    }

    /**
     * Returns true only when the stored deadline has passed and the file was removed. A missing
     * descriptor, a null deadline or an exception all give false.
     */
    private boolean isExpired(File file)
    {
        if(!jndiFBR.contains(file.getName()))
        {
            System.out.println("Contexte::isExpired(): no such destination file in the namespace "+file.getName());
            return false;
        }
        Descriptor desc = jndiFBR.get(file.getName());
        Date date = null;
        if(desc.getDeadline() != null)
        {
            date = desc.getDeadline();
        }
        Date now = new Date(System.currentTimeMillis());
        if(date !=null && now.compareTo(date) > 0)
        {
            try
            {
                System.out.println("Deleting expired destinantion object "+file.getName());
                unbind(desc.getAttribute("JNDI_ID"));
                return file.delete();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Expiry sweep over every file in the jndi directory except the history file.
     */
    private void checkup()
    {
        File[] files = jndiDir.listFiles();
        if(files!=null)
        {
            for(File x:files)
            {
                if(!x.getName().equalsIgnoreCase("history"))
                {
                    isExpired(x);
                }
            }
        }
    }
    /**
     * Loads the previously bound names. If opening fails, the list is empty and historyPW stays
     * null.
     */
    private ArrayList<String> initializeHistory()
    {
        ArrayList<String> temp = new ArrayList<String>();
        try
        {
            // The file is appended to when it exists. The writer is opened before the reader so
            // the file exists by then. Autoflush writes each bound name to disk immediately.
            historyPW = new PrintWriter(new FileOutputStream(historyFile, historyFile.exists()), true);
            historyLNR = new LineNumberReader(new FileReader(historyFile));
            String s = historyLNR.readLine();
            while (s != null)
            {
                temp.add(s);
                s = historyLNR.readLine();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return temp;
    }
    /**
     * Rebuilds the namespace from disk, skipping expired entries and republishing each restored
     * destination.
     */
    private Hashtable<String,Destination> initializeMap()
    {
        Hashtable<String,Destination> resault = new Hashtable<String, Destination>();
        File[] list = jndiDir.listFiles();
        if(list!=null)
        {
            for(File x:list)
            {
                try
                {
                    if(!x.getName().equalsIgnoreCase("history"))
                    {
                        if(!isExpired(x))
                        {
                            Descriptor desc = jndiFBR.get(x.getName());
                            Payload payload = jndiFBR_P.get(x.getName());
                            String type=desc.getAttribute("JNDI_TYPE");
                            Date deadline = desc.getDeadline();
                            Destination dest =null;
                            if(type!=null)
                            {
                                dest=new Destination(type,x.getName());
                            }
                            if(deadline!=null)
                            {
                                dest.setDeadline(deadline);
                            }
                            if(payload!=null)
                            {
                                dest.setProfileConsensus(payload.getBytes());
                            }
                            if(dest!=null)
                            {
                                resault.put(x.getName(),dest);
                                dest.publishDistination();
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        return resault;
    }
    /**
     * this method binds a name and an object a together. This name  is our reserved namespace.
     * if the name passed as parameter is already in use then the system will not allow to
     * create a new entry for this name.
     * If you want to update the object associated with a name you must
     * call the rebind method.
     * @param name the binded name
     * @param dest  the binded object
     * @throws Exception if any error occurs
     */
    public void bind(String name, Destination dest) throws Exception
    {
        if(closed)
        {
            throw new Exception("This context is closed");
        }
        if(name.isEmpty())
        {
            throw new Exception("The name may not be empty");
        }
        // The name becomes a file name under jndiDir, so it must not reach outside that directory.
        if(!isPlainEntryName(name))
        {
            throw new Exception("The name may not contain path elements: "+name);
        }
        // This lookup may also refresh a topic or drop an expired entry. An existing name is left
        // unchanged and the call returns without error.
        if(lookup(name)!=null)
        {
            System.out.println("Context::bind(): This name already exist");
            return;
        }
        map.put(name,dest);
        historyPW.println(name);
        Descriptor desc = new Descriptor();
        // The disk key is the bound name, while JNDI_ID records the destination's own id; the two
        // can differ.
        desc.setAttribute("JNDI_ID",dest.getDestId());
        desc.setAttribute("JNDI_TYPE",dest.getType());
        if(dest.getDeadline()!=null)
        {
            desc.setDeadline(dest.getDeadline());
        }
        jndiFBR.put(name, desc);
        // Listeners are told before the payload is written.
        fire(dest,"bind");
        byte[] payload=dest.getProfileConsensusAsBytes();
        if(payload!=null)
        {
            jndiFBR_P.put(name,new Payload(payload));
        }
        System.out.println("Context::bind(): The message: "+name+" has been added to JNDI");
    }
    /**
     * For example, "a/b" gives getName() "b", which differs and is rejected. "." and ".." pass
     * that test unchanged, so they are checked separately.
     */
    private boolean isPlainEntryName(String name)
    {
        if(".".equals(name) || "..".equals(name))
        {
            return false;
        }
        return new File(jndiDir, name).getName().equals(name);
    }
    /**
     * Closes this context and removes all of its bindings.
     */
    public void close() throws Exception
    {
        closed=true;
        map.clear();
    }
    /**
     * Method for return a list of destination objects having a specified type
     * This method returns an empty list if no Destination Object has been found.
     * @param type the type of the bindings in the list
     * @return return a list of Destination object.
     * @throws Exception
     */
    public ArrayList<Destination> list(String type) throws Exception
    {
        if(closed)
        {
            throw new Exception("This context is closed");
        }
        Iterator<Map.Entry<String,Destination>> it = map.entrySet().iterator();
        ArrayList<Destination> list = new ArrayList<Destination>();
        while(it.hasNext())
        {
            Map.Entry<String,Destination> entry = it.next();
            // Types are compared case-insensitively.
            if(entry.getValue().getType().equalsIgnoreCase(type))
            {
                list.add(entry.getValue());
            }
        }
        return list;
    }
    /**
     * This method returns a list that contains all of the destination objects
     * that are currently bound in the current context
     * if no DestinationObject is bound it returns an empty hashtable
     * @return map the list that contains all of the destination objects
     * @throws Exception
     */
    public Hashtable<String,Destination> listAll() throws Exception
    {
        if(closed)
        {
            throw new Exception("This context is closed");
        }
        // This is the live map, not a copy, so changes to it change this context.
        return map;

    }
    /**
     * This method retrieves a destination object that is bound to the name
     * specified
     * This method returns null if no Destination Object was found.
     * @param name bound to the requested Destination
     * @return   the bound object or null the object by the name is not found
     * @throws Exception
     */
    public Destination lookup(String name) throws Exception
    {
        if(closed)
        {
            throw new Exception("This context is closed");
        }
        if(name.isEmpty())
        {
            throw new Exception("The name may not be empty");
        }
        Destination obj=null;
        if(map.keySet().contains(name))
        {
            obj=map.get(name);
        }
        if(obj!=null)
        {
            Date now = new Date(System.currentTimeMillis());
            boolean expired = obj.getDeadline()!=null && now.compareTo(obj.getDeadline())>0;
            // Every lookup of a topic that has not expired extends its deadline by the TTL.
            if(obj.getType().equalsIgnoreCase("TOPIC") && !expired)
            {
                refreshTopic(name);

            }
            else if(obj.getType().equalsIgnoreCase("Queue"))
            {
                // Each lookup of a queue returns a new Queue wrapper around the stored object.
                obj = new Queue(obj);
            }
            if(expired)
            {
                System.out.println("deleting");
                unbind(name);
                obj=null;
            }
        }
        return  obj;
    }
    /**
     * Method to replace any existing bindings with this new binding.
     * If there is no existing binding with given name it will create
     * a new bond with the given name and objects.
     * @param name
     * @param dest
     * @throws Exception
     */
    public void rebind(String name, Destination dest) throws Exception
    {
        if(closed)
        {
            throw new Exception("This context is closed");
        }
        if(name.isEmpty())
        {
            throw new Exception("The name may not be empty");
        }
        // Unbinding an absent name does nothing, so rebind also creates new bindings.
        unbind(name);
        bind(name, dest);

    }
    /**
     * sets a new name of a destination object from an old-bound
     * namespace to another binding namespace.
     * @param oldName the former name of the bounded
     * @param newName the name that will be used instead.
     */
    public void rename(String oldName, String newName) throws Exception
    {
        if(closed)
        {
            throw new Exception("This context is closed");
        }
        if(newName.isEmpty())
        {
            throw new Exception("The new name may not be empty");
        }
        if(oldName.isEmpty())
        {
            throw new Exception("The old name may not be empty");
        }
        if(lookup(newName)!=null)
        {
            throw new Exception("The new name already exist");
        }
        if(lookup(oldName)==null)
        {
            throw new Exception("The old name does not exist");
        }
        // Each lookup above refreshes a topic again. For a queue, the object rebound is the Queue
        // wrapper returned here.
        Destination obj=lookup(oldName);
        unbind(oldName);
        bind(newName, obj);
    }
    /**
     * Method to removed a bound destination from this Jndi Context.
     * @param key  the key name of the object to remove from the jndi
     * @exception Exception if the context is closed or the key is empty
     */
    public void unbind(String key) throws Exception
    {
        if(closed)
        {
            throw new Exception("This context is closed");
        }
        if(key.isEmpty())
        {
            throw new Exception("The name may not be empty");
        }
        // Only names present in memory are removed, and only then are listeners told. The name
        // stays in the history file.
        if(map.containsKey(key))
        {
            Destination dest = map.remove(key);
            if(jndiFBR.contains(key))
            {
               jndiFBR.delete(key);
            }
            if(jndiFBR_P.contains(key))
            {
                jndiFBR_P.delete(key);
            }
            fire(dest,"unbind");
        }
    }
    /**
     * Pauses handling of incoming bind descriptors only; the subscription stays active.
     */
    public void stop()
    {
        stop=true;
    }
    public void start()
    {
        stop=false;
    }
    /**
     * Handles JNDI_CONTEXT descriptors published by other nodes.
     */
    private class MyProcessor implements Processor<Descriptor>
    {
        public MyProcessor()
        {
        }

        @Override
        public void process(Descriptor desc) throws Exception
        {
            if(!stop)
            {
                // The sweep runs first so expired entries are gone before the map is checked.
                Context.this.checkup();
                byte[] payload = Context.this.dodwan.pubSubService.getAsBytes(desc.getDocumentId());
                if(desc.getAttribute("JNDI_CTRL").equalsIgnoreCase("BIND"))
                {
                    String type = desc.getAttribute("JNDI_TYPE");
                    String destID = desc.getAttribute("JNDI_ID");
                    Date dline = desc.getDeadline();
                    // A name is accepted only if it is unbound and absent from the history loaded
                    // at startup, so names from earlier runs are not re-created.
                    if(!map.containsKey(destID) && !history.contains(destID))
                    {
                        Destination dest =new Destination(type,destID);
                        if(dline!=null)
                        {
                            dest.setDeadline(dline);
                        }
                        if(payload!=null)
                        {
                            dest.setProfileConsensus(payload);
                        }
                        bind(destID,dest);
                    }
                    else if(!map.containsKey(destID) && history.contains(destID))
                    {
                        System.out.println("This Destination object has been already deleted ");
                    }
                    else if(map.containsKey(destID))
                    {
                        System.out.println("This Destination object already exists");
                    }
                    else
                    {
                        System.out.println("Unknown Error");
                    }
                }
            }
        }
    }
    /**
     * The total is the map size, which counts types other than topic and queue, so it can exceed
     * their sum.
     */
    public void stateOfJndi(PrintStream out)
    {
        try
        {
            checkup();
            String offset="   ";
            ArrayList<Destination> tlist = list("topic");
            ArrayList<Destination> qlist = list("queue");
            out.println("Overall MANET, there are "+map.size()+" destination objects that you can use: "+tlist.size()+" topics and "+qlist.size()+" queues");
            if(tlist.size()!=0)
            {
                out.println();
                out.println("Here is the list of topic, deadline of each topic");
                for(int i=0;i<tlist.size();i++)
                {
                    out.println(offset+tlist.get(i).getDestId()+offset+tlist.get(i).getDeadline());
                }
            }
            if(qlist.size()!=0)
            {
                out.println();
                out.println("Here is the list of queue, deadline of each queue");
                for(int i=0;i<qlist.size();i++)
                {
                    out.println(offset+qlist.get(i).getDestId()+offset+qlist.get(i).getDeadline());
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Demonstration: publish a topic, print the namespace, then look it up and unbind it.
     */
    public static void main(String[] args)
    {
        try
        {
            Context x = new Context() ;
            x.addListener(new ContextListener() {

                @Override
                public void onUpdate(Destination dest, String operationType) {

                    System.out.println(dest + " "+operationType);
                }
            });
            Destination d = new Destination("TOPIC", "Soso");
            ArrayList<String> profile = new ArrayList<String>();
            profile.add("1");
            profile .add("2");
            d.setProfileConsensus(profile);

            d.publishDistination();
            x.stateOfJndi(System.out);
           Destination result = x.lookup("Soso");
            x.unbind("Soso");
               System.out.println( result.getProfileConsensus());

        }

        catch (Exception e)
        {
            e.printStackTrace();

        }
    }
}
