/*
 * Callback interface for keyed presence events: an entry is added, removed, updated with or
 * without an accompanying descriptor, or all entries are cleared at once.
 */
package casa.dodwan.util;

import casa.dodwan.docware.Descriptor;

public interface PresenceListener
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- interface implementation ---------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    void add(String key);

    void remove(String key);

    void update(String key);

    void update(String key, Descriptor repConDesc);
    
    void clear();

}
