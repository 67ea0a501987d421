/*
 * Drives the kr keyring console of a node started through testutil.Node, over TCP on port 8830. It
 * makes a secret key and an RSA pair, lists them, and encrypts and decrypts with each. It then
 * saves s1 to a file, removes it, shows that its ciphertext no longer decrypts, loads it back and
 * decrypts again. Answers are matched on fixed message texts, so those texts must stay exactly as
 * the console prints them.
 */
package casa.dodwan.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

/**
 * The kr console of casa.joms.admin.AdminToolsTCPConsole: keys made, used, saved, removed and
 * loaded again.
 */
public class KeyringConsoleTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The first line of an answer, which the console ends with a blank line. */
    private static String first(String answer)
    {
        // Trimming first drops the closing blank line and any leading space, so element 0 is the
        // first printed line; "abc\n\n" gives "abc".
        return answer.trim().split("\n")[0].trim();
    }

    @Test
    public void keysMadeUsedSavedAndLoaded() throws Exception
    {
        try (Node node = Node.adminConsole(tmp.getRoot(), "K", 8830, 8950);
                Node.Console c = new Node.Console(8830, 60000))
        {
            assertTrue(c.command("kr ma secret s1 128 AES").contains("Key saved succesfully in Keystore."));
            assertTrue(c.command("kr ma pair p1 1024 RSA").contains("Key saved succesfully in Keystore."));
            String show = c.command("kr sh");
            assertTrue(show, show.contains("s1") && show.contains("p1"));
            assertTrue(c.command("kr li").contains("AES"));
            // Without a size and an algorithm, ma pair answers with its usage text.
            assertTrue(c.command("kr ma pair p2").contains("Usage : [ma]ke"));

            for (String alias : new String[] { "s1", "p1" })
            {
                // The ciphertext is the first line of the answer and is passed back whole as the
                // argument of kr de.
                String cipher = first(c.command("kr en " + alias + " hello"));
                assertEquals("hello", first(c.command("kr de " + alias + " " + cipher)));
            }

            String file = new File(tmp.getRoot(), "s1.key").getPath();
            String cipher = first(c.command("kr en s1 again"));
            assertTrue(c.command("kr sa s1 " + file).contains("Key saved succesfully in file"));
            assertTrue(c.command("kr re s1").contains("has been removed from keystore."));
            // With s1 removed, decryption must not yield the plaintext.
            assertFalse(c.command("kr de s1 " + cipher).contains("again"));
            assertTrue(c.command("kr lo " + file).contains("s1 loaded succesfully"));
            // The loaded key decrypts a ciphertext made before the removal, so it is the key that
            // was saved.
            assertEquals("again", first(c.command("kr de s1 " + cipher)));
        }
    }
}
