/*
 * Checks two things. setPathsAsJvmEnv must publish the home, var and base folders as the
 * dodwan.home, dodwan.var and dodwan.base system properties. With rootPath cleared, getRootPath
 * must fall back to a DoDWAN folder under user.home. The static fields and the system properties
 * are shared by the whole JVM, so the test saves them first and restores them in finally.
 */
package casa.dodwan.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The folders of a node, given as settings or drawn from its root. */
public class SystemEnvironmentTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pathsGivenOrDefaultAreThoseReported()
    {
        // The clone is needed because getProperties returns the live object. Restoring the clone
        // undoes the user.home and dodwan.* changes.
        Properties saved = (Properties) System.getProperties().clone();
        String root = SystemEnvironment.rootPath, h = SystemEnvironment.homePath, v = SystemEnvironment.varPath, b = SystemEnvironment.basePath;
        try
        {
            SystemEnvironment.setPathsAsJvmEnv("/x/home", "/y/var", "/z/base");
            assertEquals("/x/home /y/var /z/base", System.getProperty("dodwan.home") + " " + System.getProperty("dodwan.var") + " " + System.getProperty("dodwan.base"));
            // With rootPath null, getRootPath has to derive the root, and the test expects
            // user.home/DoDWAN.
            SystemEnvironment.rootPath = null;
            System.setProperty("user.home", tmp.getRoot().getPath());
            assertEquals(new File(tmp.getRoot(), "DoDWAN"), SystemEnvironment.getRootPath());
        }
        finally
        {
            SystemEnvironment.rootPath = root;
            SystemEnvironment.setPathsAsJvmEnv(h, v, b);
            System.setProperties(saved);
        }
    }
}
