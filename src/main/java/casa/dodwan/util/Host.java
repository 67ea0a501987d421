package casa.dodwan.util;

import casa.dodwan.docware.Descriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * What this node knows of a host: the local host, or a neighbour as its last announce showed it,
 * compared with the local cache.
 */
public class Host
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    /** The host id (its dodwan.host). */
    public String id;

    /** The id of the host's current run; a new one means that the host has restarted. */
    public long pid = -1;

    /** When the last announce was heard from the host, or sent for the local host (ms). */
    public long lastAnnounce = 0;

    /** The keys the host announced. */
    public Set<String> keys = new HashSet<String>();

    /** The patterns of the host's profile. */
    public Collection<Descriptor> profile = new ArrayList<Descriptor>();

    /** Keys held here that the host lacks and that match its profile. */
    public Set<String> couldUse = new HashSet<String>();

    /** Keys held on both sides. */
    public Set<String> duplicates = new HashSet<String>();

    /** The key last sent to the host, until its announce shows it, else null. */
    public String expected = null;

    /** Keys the host holds that are lacking here. */
    public Set<String> canProvide = new HashSet<String>();

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- constructors ---------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public Host(String id)
    {
        this.id = id;
    }

}
