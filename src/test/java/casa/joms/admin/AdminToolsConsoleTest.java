package casa.joms.admin;

import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

/** The "j" console of one node, jmsC. */
public class AdminToolsConsoleTest
{
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    /** A line without a payload, or with a bad selector or id, is asked again; the others are sent at commit. */
    @Test(timeout = 120000)
    public void transactedLinesWithoutValuesAreAskedAgain() throws IOException
    {
        try (Node node = Node.adminConsole(dir.getRoot(), "jmsC", 8830, 8700);
                Node.Console c = new Node.Console(8830, 60000))
        {
            c.command("j add -t topic -n t14");
            c.command("j add -t queue -n q24");
            assertTrue(node.awaitCount("has been added to JNDI", 2, 30000));
            String lines = "\n-p one\n-p\n-p two -s color\n-p three -s\n-p four -id\ncommit";
            assertTrue(c.command("j tr_p -t t14" + lines).contains("Messages have been published"));
            assertTrue(c.command("j tr_s -q q24@jmsC" + lines).contains("Messages have been published"));
            assertTrue(c.poll("j ?sta -q q24@jmsC", "2 messages", 30000).contains("2 messages"));

            // a topic past its deadline is not found, nor made to live again by the lookup
            c.command("j add -t topic -n old -ttl 0");
            assertTrue(node.await("The message: old has been added to JNDI", 30000));
            assertTrue(c.command("j publish -t old -p x").contains("There is no such topic in JNDI"));
        }
    }
}
