/*
 * Exercises DodwanKeyStore against its file in a temporary folder. Secret keys, key pairs and
 * public keys are stored under aliases, then read back through a second store opened on the same
 * folder, name and password. It also checks that an alias holds one entry whose type follows the
 * last write, and that removal reports whether anything was removed. A store opened with the wrong
 * password must fail with GeneralSecurityException and leave the entries of the first store as
 * they were.
 */
package casa.dodwan.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The key store's rules: one entry per alias, of a kind, kept in the JCEKS file.
 */
public class DodwanKeyStoreTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachKindOfKeyIsKeptAndToldApart() throws Exception
    {
        // Every store in these tests gets the same folder and name "ks", so all of them work on
        // one file.
        DodwanKeyStore store = new DodwanKeyStore(tmp.getRoot(), "ks", "pw", "CN=Test, C=FR");
        SecretKey secret = KeyGenerator.getInstance("AES").generateKey();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        store.setSecretKey("s", secret);
        store.setKeyPair("p", pair);
        store.setPublicKey("u", pair.getPublic());

        // A second store on the same file reads what the first wrote.
        DodwanKeyStore again = new DodwanKeyStore(tmp.getRoot(), "ks", "pw", "CN=Test, C=FR");
        assertEquals(new HashSet<String>(Arrays.asList("s", "p", "u")), new HashSet<String>(again.aliases()));
        assertEquals(KeyType.SECRET_KEY, again.getType("s"));
        assertEquals(KeyType.KEY_PAIR, again.getType("p"));
        assertEquals(KeyType.PUBLIC_KEY, again.getType("u"));
        // An alias that was never set gives UNKNOWN rather than an exception.
        assertEquals(KeyType.UNKNOWN, again.getType("none"));
        assertEquals(secret, again.getSecretKey("s"));
        assertEquals(pair.getPublic(), again.getKeyPair("p").getPublic());
        assertEquals(pair.getPublic(), again.getPublicKey("u"));

        // An alias holds one entry: a new key replaces the old one, whatever its kind.
        store.setSecretKey("p", secret);
        // The second store sees the replacement made through the first: the alias now reports
        // SECRET_KEY.
        assertEquals(KeyType.SECRET_KEY, again.getType("p"));
        assertTrue(store.removeAlias("p"));
        // A second removal of the same alias returns false.
        assertFalse(store.removeAlias("p"));
        // After removal, the lookup gives null rather than an exception.
        assertNull(again.getSecretKey("p"));
    }

    @Test
    public void aWrongPasswordLeavesTheFileAlone() throws Exception
    {
        DodwanKeyStore store = new DodwanKeyStore(tmp.getRoot(), "ks", "pw", "CN=Test, C=FR");
        SecretKey secret = KeyGenerator.getInstance("AES").generateKey();
        store.setSecretKey("s", secret);
        try
        {
            // Writing through a store opened with the password "bad" must throw
            // GeneralSecurityException before fail() runs.
            new DodwanKeyStore(tmp.getRoot(), "ks", "bad", "CN=Test, C=FR").setSecretKey("t", secret);
            fail();
        }
        catch (GeneralSecurityException e)
        {
        }
        // The first store still lists only s, so the refused write added no t.
        assertEquals(Arrays.asList("s"), store.aliases());
    }
}
