package casa.dodwan.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A <code>Listenable</code> object keeps a list of listeners that its subclass informs of what
 * happens.
 */
public class Listenable<L>
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private List<L> listeners_ = new ArrayList<L>();

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public synchronized void addListener(L listener)
    {
        listeners_.add(listener);
    }

    /**
     * @return a copy of the listeners, in the order they were added, so that listeners can be
     *         added or removed while it is walked.
     */
    public synchronized Collection<L> getListeners()
    {
        return new ArrayList<L>(listeners_);
    }

    public synchronized void removeListener(L listener)
    {
        listeners_.remove(listener);
    }

}
