/*
 * Loads JOMS settings from configuration/joms.conf under a base directory, or creates that file
 * with default values when it is absent. The base directory is /sdcard/joms.operations when
 * /sdcard exists and otherwise joms.operations in the user's home directory; isAndroid applies the
 * same /sdcard test. The constructor fills four private fields that already hold their defaults
 * from their initializers, and the getters just return them, so a Configuration reflects the file
 * only as it was at construction.
 */
package casa.joms.configuration;

import casa.dodwan.util.SystemEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * This class gets the values for all different fields from a property file and allocates default values. This class also
 * provides all necessary getters for these different values of JOMS.
 *
 */
public class Configuration
{

	public static String getSuperDir()
	{

		// The mere existence of /sdcard picks the base directory; no other platform check is made.
		File test = new File("/sdcard");
		if (test.exists())
		{
			return "/sdcard/joms.operations";
		}
		return System.getProperty("user.home") + File.separator + "joms.operations";

	}
	
	public static boolean isAndroid()
	{
		return new File("/sdcard").exists();
	}

	public Configuration()
	{

		// Read the configuration file, or write one with the default values if it does not exist yet
		File configuration = new File(new File(getSuperDir(), "configuration"), "joms.conf");
		System.out.println(configuration.exists());

		// On a first run the directory is created and the defaults are written out so later runs
		// read them back; the assignments below repeat the field initializers.
		if (!configuration.exists())
		{
			File dir = new File(getSuperDir(), "configuration");
			dir.mkdirs();
			File conf = new File(dir, "joms.conf");

			CONSOLE_PORT_NUMBER = 8800;
			Topic_Time_To_LIVE = new Long("604800000");
			Graceful_Property = true;
			FILE_NAME = SystemEnvironment.host;

			try
			{
				PrintWriter pw = new PrintWriter(new FileOutputStream(conf, conf.exists()), true);

				pw.println("# The port number of console example");
				pw.println("CONSOLE_PORT_NUMBER=" + CONSOLE_PORT_NUMBER);
				pw.println();

				pw.println("# The default time to live in milliseconds for refresh mechanism");
				pw.println("Topic_Time_To_LIVE=" + Topic_Time_To_LIVE);
				pw.println();

				pw.println("#This property enables JOMS to continue operating properly in the event of calling a non-durable function (true/false)");
				pw.println("Graceful_Property=" + Graceful_Property);
				pw.println();

				pw.println("#File name for experimentation purposes");
				pw.println("FILE_NAME=" + FILE_NAME);
				pw.println();
				pw.flush();
				pw.close();

			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}

		}
		else
		{
			Properties configFile = new Properties();

			try
			{
				configFile.load(new FileReader(configuration));
				// Each numeric key must be present and parse: getProperty returns null for a
				// missing key, and new Integer or new Long then throws NumberFormatException,
				// which the catch blocks below do not handle. A missing or non-true
				// Graceful_Property yields false rather than an error.
				CONSOLE_PORT_NUMBER = new Integer(configFile.getProperty("CONSOLE_PORT_NUMBER")).intValue();
				Topic_Time_To_LIVE = new Long(configFile.getProperty("Topic_Time_To_LIVE")).longValue();
				Graceful_Property = new Boolean(configFile.getProperty("Graceful_Property")).booleanValue();
				FILE_NAME = configFile.getProperty("FILE_NAME");
			}
			catch (FileNotFoundException e)
			{
				// After a caught read failure, fields not yet assigned keep their initializer
				// defaults.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
	}

	private String FILE_NAME = SystemEnvironment.host; // only important for example

	private int CONSOLE_PORT_NUMBER = 8800;

	private long Topic_Time_To_LIVE = new Long("604800000").longValue(); // 7 days

	private boolean Graceful_Property = true; // avoid exceptions on illegal calls of functions

	public int getPort()
	{
		return CONSOLE_PORT_NUMBER;
	}

	public long getTTL()
	{
		return Topic_Time_To_LIVE;
	}

	public boolean getGracefulProperty()
	{
		return Graceful_Property;
	}

	public String getFileName()
	{
		return FILE_NAME;
	}

	public static void main(String[] args)
	{
		System.out.println(isAndroid());
	}

}
