package casa.dodwan.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

/**
 * CryptoTest, run as its own program: each message comes back through each key, also after the
 * keys were exported, removed and imported again.
 */
public class CryptoDemoTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsToItsEnd() throws Exception
    {
        try (Node demo = new Node(tmp.getRoot(), "crypto", "casa.dodwan.crypto.CryptoTest"))
        {
            assertEquals(0, demo.waitFor(60000));
            String out = demo.output();
            assertEquals(out, 5, out.split("Bonjour, comment ", -1).length - 1);
            assertEquals(out, 3, Arrays.stream(out.split("\n")).filter("true"::equals).count());
            assertTrue(out, out.contains("k3: rO0"));
        }
    }
}
