/*
 * Exercises the file-backed repositories in a temporary folder. FileBasedRepository keeps each
 * value in a file named after its key, and a bufferizer turns values into bytes and back.
 * HybridRepository sits in front of such a folder. The tests read the files directly with Files,
 * so they pin the on-disk format as well as the API. One test races a reader thread against
 * repeated puts of one key, and another checks that a bufferizer write that throws leaves an
 * existing file unchanged.
 */
package casa.dodwan.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import casa.dodwan.docware.Descriptor;
import casa.dodwan.docware.DescriptorZipBufferizer;
import casa.dodwan.docware.Payload;
import casa.dodwan.docware.PayloadBufferizer;
import casa.dodwan.message.Message;
import casa.dodwan.message.MessageBufferizer;

/**
 * The on-disk layout that the cache, the JNDI context, the queues and the consensus nodes read.
 */
public class RepositoryTest
{
    /**
     * Each test gets a fresh root that is removed after it, so files from one test cannot appear
     * in another's getKeys.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void oneFileNamedAfterEachKey() throws Exception
    {
        // "a/payloads" does not exist yet, so the assertion below expects the constructor to
        // create the folder and its missing parents.
        File dir = new File(tmp.getRoot(), "a/payloads");
        FileBasedRepository<Payload> repo = new FileBasedRepository<Payload>(dir, new PayloadBufferizer());
        assertTrue("listed at once by its users", dir.isDirectory());
        // 100000 bytes with only the last one non-zero, so a truncated write or a short read loses
        // the 7 and fails the array comparison.
        byte[] big = new byte[100000];
        big[99999] = 7;
        repo.put("doc-0", new Payload(big));
        // With PayloadBufferizer the file holds the raw payload bytes and nothing else.
        assertArrayEquals(big, Files.readAllBytes(new File(dir, "doc-0").toPath()));
        assertArrayEquals(big, repo.get("doc-0").getBytes());
        assertEquals(100000, repo.getSize("doc-0"));
        assertEquals(Collections.singletonList("doc-0"), repo.getKeys());
        repo.delete("doc-0");
        assertFalse(repo.contains("doc-0"));
        assertNull(repo.get("doc-0"));
        // After delete, a missing key reads as null from get and as size 0 from getSize, not as an
        // error.
        assertEquals(0, repo.getSize("doc-0"));
    }

    /** The JNDI context reads its names' files while names arriving from other nodes are written. */
    @Test
    public void aFileIsNeverReadHalfWritten() throws Exception
    {
        final FileBasedRepository<Descriptor> repo = new FileBasedRepository<Descriptor>(tmp.getRoot(), new DescriptorZipBufferizer());
        final Descriptor d = new Descriptor();
        d.setAttribute("JNDI_ID", "q1@jmsA");
        repo.put("q1@jmsA", d);
        // A one-element array lets the anonymous thread count bad reads. The count is read only
        // after isAlive has reported the thread ended, which makes its writes visible here.
        final int[] unread = new int[1];
        Thread reader = new Thread()
        {
            @Override
            public void run()
            {
                // Each of the 3000 reads must return a complete descriptor with the right JNDI_ID.
                // A null or a wrong attribute counts as a bad read.
                for (int i = 0; i < 3000; i++)
                {
                    Descriptor got = repo.get("q1@jmsA");
                    if (got == null || !"q1@jmsA".equals(got.getAttribute("JNDI_ID")))
                    {
                        unread[0]++;
                    }
                }
            }
        };
        // Daemon, so a reader that hangs does not keep the JVM alive after the test fails.
        reader.setDaemon(true);
        reader.start();
        // The writer rewrites the same key for as long as the reader runs, but stops after 20 s so
        // the test ends even if the reader hangs.
        long end = System.currentTimeMillis() + 20000;
        while (reader.isAlive() && System.currentTimeMillis() < end)
        {
            repo.put("q1@jmsA", d);
        }
        assertFalse("the reader is stuck", reader.isAlive());
        assertEquals(0, unread[0]);
    }

    /** CacheServiceConsole's save overwrites a file: one it cannot write is left as it was. */
    @Test
    public void aFailedWriteKeepsTheOldFile() throws Exception
    {
        File x = tmp.newFile("x");
        Files.write(x.toPath(), "old".getBytes());
        try
        {
            // A 70000-byte payload is expected to be refused with BufferAccessException before any
            // byte replaces the old content.
            new MessageBufferizer().toFile(new Message(new Descriptor(), new byte[70000]), x);
            fail("too long for a message");
        }
        catch (BufferAccessException e)
        {
            assertEquals("old", new String(Files.readAllBytes(x.toPath())));
        }
    }

    @Test
    public void hybridWritesThroughAndLoadsWithoutWriting() throws Exception
    {
        File dir = tmp.newFolder("h");
        HybridRepository<String, Descriptor> repo = new HybridRepository<String, Descriptor>(dir, new DescriptorZipBufferizer());
        Descriptor d = new Descriptor();
        d.setAttribute("k", "v");
        repo.put("x", d);
        // A separate FileBasedRepository over the same folder reads "x", which shows that put
        // reached the disk and not only memory.
        assertEquals("v", new FileBasedRepository<Descriptor>(dir, new DescriptorZipBufferizer()).get("x").getAttribute("k"));
        // load adds an entry without writing a file: contains is true, but no file "y" exists.
        repo.load("y", d);
        assertFalse(new File(dir, "y").exists());
        assertTrue(repo.contains("y"));
        // delete removes the file on disk as well as the entry.
        repo.delete("x");
        assertFalse(new File(dir, "x").exists());
    }
}
