/*
 * Runs the main methods of several docware classes and of Compressor, each in its own process
 * through testutil.Node. It then checks what they printed or the files they left in the demo's
 * home folder. run waits up to a minute for the process, requires a result of zero, and returns
 * its output.
 */
package casa.dodwan.docware;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Node;

/**
 * The docware and compressor demos, run as their own programs.
 */
public class DocwareDemosTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String run(String mainClass) throws Exception
    {
        try (Node demo = new Node(tmp.getRoot(), "demo", mainClass))
        {
            // Any result other than zero fails the test with the class name.
            assertTrue(mainClass + " did not end", demo.waitFor(60000) == 0);
            return demo.output();
        }
    }

    @Test
    public void descriptorDemoMatchesPatterns() throws Exception
    {
        String out = run("casa.dodwan.docware.Descriptor");
        assertTrue(out, out.contains("d1.matches(p1)=true"));
        assertTrue(out, out.contains("d2.matches(p1)=true"));
        assertTrue(out, out.contains("d3.matches(p1)=false"));
        assertTrue(out, out.contains("matchingKeys: [d1, d2]"));
    }

    @Test
    public void bufferizerDemosReadBackWhatTheyWrote() throws Exception
    {
        assertTrue(run("casa.dodwan.docware.DescriptorBufferizer").contains("d1 from file ok: true"));
        assertTrue(run("casa.dodwan.docware.DescriptorZipBufferizer").contains("d1 from file ok: true"));
        String out = run("casa.dodwan.docware.CatalogBufferizer");
        // Only the text after "cat from file=" is searched, so matches in earlier output do not
        // count.
        String read = out.substring(out.indexOf("cat from file="));
        assertTrue(out, read.contains("att2=\".*rg.*\"") && read.contains("att3=\"pg\""));
    }

    @Test
    public void catalogDemoWritesBothFiles() throws Exception
    {
        run("casa.dodwan.docware.Catalog");
        // The demo named "demo" has its home in tmp/demo, where the catalog files are read.
        File home = new File(tmp.getRoot(), "demo");
        byte[] cat1 = Files.readAllBytes(new File(home, "cat1").toPath());
        byte[] cat2 = Files.readAllBytes(new File(home, "cat2").toPath());
        // Both files must hold more than 8 bytes and be the same length.
        assertTrue(cat1.length > 8 && cat1.length == cat2.length);
    }

    @Test
    public void compressorDemoRoundTrips() throws Exception
    {
        String out = run("casa.dodwan.util.Compressor");
        // The output must show a count of 9 with a Deflate line and no checksum error.
        assertTrue(out, out.contains("Cnt=9\tDeflate: "));
        assertFalse(out, out.contains("Invalid checksum!"));
    }
}
