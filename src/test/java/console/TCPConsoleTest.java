package console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

/** The TCP console of one node: help, the middleware's sub-consoles, co r and co test. */
public class TCPConsoleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void consoleCommands() throws Exception {
		File dir = tmp.getRoot();
		try (Node a = new Node(dir, "nodeA", "console.TCPConsole", Arrays.asList("-Ddodwan.dtn_port=8900"));
				Node.Console co = new Node.Console(8800, 30000)) {
			String help = co.command("h");
			assertTrue(help, help.contains("JavaSpaces command set:") && help.contains("[r]eset"));
			for (String sub : Arrays.asList("t", "ca", "ps", "g")) {
				String out = co.command(sub);
				assertTrue(sub + ": " + out, out.contains("[st]atus"));
			}
			assertTrue(co.command("co zz").contains("\t\t[v]ote"));

			String reset = co.command("co r");
			assertTrue(reset, reset.contains("Done"));
			for (String name : Arrays.asList("consensus.operations", "DoDWAN", "joms.operations")) {
				assertTrue(reset, reset.contains("Deleting.... " + new File(a.home, name).getAbsolutePath()));
				assertFalse(name, new File(a.home, name).exists());
			}

			// co test runs the menu: it reads the node's standard input and answers on the console
			co.answer("co test", "(R)eset or (Q)uit");
			a.type("zz");
			co.readTo("try again...");
			a.type("R");
			co.readTo("Done");
			a.type("Q");
			assertEquals(0, a.waitFor(10000));
		}
	}
}
