/*
 * Feeds a MessageAssembler four fragment descriptors of the one document A.1 with two fragments,
 * in the order 0, 1, 1, 0, and records each delivered id. The repeated fragments arrive after the
 * document is complete.
 */
package casa.dodwan.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import casa.dodwan.docware.Descriptor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Fragments reach the assembler again when a document comes back into the cache. */
public class MessageAssemblerTest
{
    @Test
    public void aProcessedDocumentIsDeliveredOnceAndLeavesNoAssemblyLine() throws Exception
    {
        final List<String> delivered = new ArrayList<String>();
        // The first argument receives each assembled descriptor; the second is null here.
        MessageAssembler assembler = new MessageAssembler(d -> delivered.add(d.getDocumentId()), null);
        for (int frag : new int[] { 0, 1, 1, 0 })
        {
            Descriptor desc = new Descriptor();
            desc.setOriginalDocumentId("A.1");
            desc.setDocumentId("A.1-" + frag);
            desc.setFragmentId(frag);
            desc.setNbFragments(2);
            assembler.write(desc);
        }
        // Fragments 0 and 1 complete A.1 once; the later 1 and 0 deliver nothing more.
        assertEquals("[A.1]", delivered.toString());
        // No assembly line stays open after the repeated fragments.
        assertTrue(assembler.getAssemblyLines().isEmpty());
    }
}
