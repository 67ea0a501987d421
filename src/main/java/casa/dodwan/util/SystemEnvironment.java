package casa.dodwan.util;

import java.io.File;
import java.net.InetAddress;

/**
 * Via system properties, gives access to the pathes of the file system in which Dodwan resources have been installed
 */
public class SystemEnvironment
{
    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the class --------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    /** root used to generate the other paths (home, var homeHost, varHost, ...) */
    public static String rootPath = System.getProperty("dodwan.root");
    /** path to the Dodwan installation area, used to get the intaialisation files */
    public static String homePath;
    /** path to the Dodwan variable area, used to open files, ... */
    public static String varPath;
    /** path to the area used by Dodwan for the persistence of the knowledge */
    public static String basePath;
    /** host name, as specified by Dodwan.host property or found from the name service */
    public static String host;
    /** path to the host var directory, host is specific */
    public static String varHostPath;
    /** path to the host base directory, host is specific */
    public static String baseHostPath;

    public static void setHostAsJvmEnv(String h)
    {
        host = h;
        System.setProperty("dodwan.host", host);
    }

    public static void setPathsAsJvmEnv(String rootPath)
    {
        homePath = rootPath + File.separator + "home";
        System.setProperty("dodwan.home", rootPath + File.separator + "home");

        varPath = rootPath + File.separator + "var";
        System.setProperty("dodwan.var", rootPath + File.separator + "var");

        basePath = rootPath + File.separator + "base";
        System.setProperty("dodwan.base", rootPath + File.separator + "base");

        varHostPath = varPath + File.separator + "host" + File.separator + host;

        baseHostPath = basePath + File.separator + "host" + File.separator + host;

    }

    public static void setPathsAsJvmEnv(String hp, String vp, String bp)
    {
        homePath = hp;
        System.setProperty("dodwan.home", hp);

        varPath = vp;
        System.setProperty("dodwan.var", vp);

        basePath = bp;
        System.setProperty("dodwan.base", bp);

        varHostPath = varPath + File.separator + "host" + File.separator + host;

        baseHostPath = basePath + File.separator + "host" + File.separator + host;

    }

    // retrieve the paths and the host name
  
    static
    {
        homePath = System.getProperty("dodwan.home");
        varPath = System.getProperty("dodwan.var");
        basePath = System.getProperty("dodwan.base");
        host = System.getProperty("dodwan.host");

        if ((homePath == null) || (varPath == null) || (basePath == null))
        {
            if (rootPath != null)
            {
            	homePath = rootPath + File.separator + "home";
                System.setProperty("dodwan.home", rootPath + File.separator + "home");
                varPath = rootPath + File.separator + "var";
                System.setProperty("dodwan.var", rootPath + File.separator + "var");
                basePath = rootPath + File.separator + "base";
                System.setProperty("dodwan.base", rootPath + File.separator + "base");
            }
            else
            {
                String homeRoot = System.getProperty("user.home") + File.separator
                                                                  + "DoDWAN"
                                                                  + File.separator;
                homePath = homeRoot + "home";
                varPath = homeRoot + "var";
                basePath = homeRoot + "base";
            }
        }

        if (host == null)
        {
            try
            {
                InetAddress localHost = InetAddress.getLocalHost();
                host = localHost.getHostName();
            }
            catch (Exception e)
            {
                System.err.println("No host name found");
            }
        }

        varHostPath = varPath + File.separator + "host" + File.separator + host;

        baseHostPath = basePath + File.separator + "host" + File.separator + host;

    }

    public static File getPath(String spath)
    {
        File p = new File(spath);

        try
        {
            if (!p.exists())
            {
                p.mkdirs();
            }
        }
        catch (SecurityException se)
        {
            p = null;
        }

        return p;
    }

    public static File getRootPath()
    {
        return getPath(rootPath != null ? rootPath : System.getProperty("user.home") + File.separator + "DoDWAN");
    }

    public static File getHomePath()
    {
        return getPath(homePath);
    }

    public static File getVarPath()
    {
        return getPath(varPath);
    }

    public static File getBasePath()
    {
        return getPath(basePath);
    }

    public static File getVarHostPath()
    {
        return getPath(varHostPath);
    }

    public static File getBaseHostPath()
    {
        return getPath(baseHostPath);
    }

}
