/*
 * Builds and registers a per-service configuration. Each constructed instance is stored in a
 * static table under its service name, so getInstance can find it later. The constructor resolves
 * two configuration file names, a defaults file and a user file, each of which a system property
 * named after the service can override, and hands both to ConfigurationProperties.
 */
package casa.dodwan.util;

import java.io.File;
import java.util.Hashtable;

public class ServiceEnvironment
{

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the class --------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    private static Hashtable<String, ServiceEnvironment> instances = new Hashtable<String, ServiceEnvironment>();

    public static ServiceEnvironment getInstance(String serviceName)
    {
        // Returns null if no instance has been constructed under that name; a null name makes
        // Hashtable throw.
        return instances.get(serviceName);
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- fields of the instance ------------------------------------------ */
    /* ----------------------------------------------------------------------------------------- */

    private String name_ = null;
    public ConfigurationProperties properties = null;

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- constructors ---------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public ServiceEnvironment(String serviceName)
    {
        name_ = serviceName;
        // A later instance with the same name replaces this one in the table.
        instances.put(serviceName, this);

        // For service foo, the property foo.defaults is used if set; otherwise the file is
        // homePath/conf/foo.defaults.
        String defaultConfFileName = System.getProperty(serviceName + ".defaults");
        if (defaultConfFileName == null)
        {
            defaultConfFileName = SystemEnvironment.homePath + File.separator + "conf" + File.separator + serviceName + ".defaults";
        }

        String userConfFileName = System.getProperty(serviceName + ".conf");
        if (userConfFileName == null)
        {
            // The directory baseHostPath/conf is created only when foo.conf is not set; the user
            // file then becomes baseHostPath/conf/foo.conf.
            String userConfFileDirName = SystemEnvironment.baseHostPath + File.separator + "conf";
            File userConfFileDir = new File(userConfFileDirName);
            if (!userConfFileDir.exists())
            {
                userConfFileDir.mkdirs();
            }
            userConfFileName = userConfFileDirName + File.separator + serviceName + ".conf";
        }

        // Both file names are always non-null here, whichever way each was chosen.
        properties = new ConfigurationProperties(serviceName, defaultConfFileName, userConfFileName);
    }

    /* ----------------------------------------------------------------------------------------- */
    /* -------------------- public methods -------------------------------------------------- */
    /* ----------------------------------------------------------------------------------------- */

    public String getName()
    {
        return name_;
    }

    public ConfigurationProperties getProperties()
    {
        return properties;
    }

}
