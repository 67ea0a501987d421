package casa.dodwan.pubsub;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.util.Processor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the documents delivered on this node, kept in a file (one id a line), so that a
 * document is delivered at most once, even across restarts. Publications are not recorded.
 */
public class ReceptionHistory implements PubSubListener
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private Set<String> ids_ = new HashSet<String>();
    private PrintWriter out_;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- constructors ---------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    /** Loads the ids already in the file, which is created if needed. */
    public ReceptionHistory(File file) throws Exception
    {
        file.getAbsoluteFile().getParentFile().mkdirs();
        if (file.exists())
        {
            BufferedReader in = new BufferedReader(new FileReader(file));
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                ids_.add(line);
            }
            in.close();
        }
        out_ = new PrintWriter(new FileWriter(file, true));
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public synchronized boolean contains(String docId)
    {
        return docId != null && ids_.contains(docId);
    }

    @Override
    public void newFragmentReceived(String key, int nbFragments, int nbMissingFragments,
            Descriptor desc, Processor<Descriptor> proc)
    {
    }

    @Override
    public synchronized void newMessageReceived(Descriptor desc, Processor<Descriptor> proc)
    {
        String docId = desc.getOriginalDocumentId();
        if (docId != null && ids_.add(docId))
        {
            out_.println(docId);
            out_.flush();
        }
    }

    @Override
    public void publish(Descriptor desc)
    {
    }

}
