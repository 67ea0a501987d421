/*
 * Holds process-wide static settings and prepares a working directory tree when the class loads.
 * The static initializer turns verbose on, creates the base directory with log, cache/signiture,
 * cache/votes and results subdirectories, then creates an empty timestamped log file whose
 * absolute path becomes logger_path. The base directory is /sdcard/consensus.operations when
 * /sdcard exists, otherwise consensus.operations under the user's home directory.
 */
package configuration;

import casa.dodwan.util.SystemEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class Configuration {
	public static String logger_path = null;
	public static Boolean verbose = null;

	public static int console_port = 8800;

	static {
		System.out.println("Starting configuration");
		Configuration.setVerbose(true);
		buildDirs();
		buildLoggingPath();
	}

	public static boolean isAndroid() {
		File test = new File("/sdcard");
		if (test.exists())
			return true;
		else
			return false;
	}

	public static String getSuperDir() {
		if (isAndroid())
			return "/sdcard/consensus.operations";
		else
			return System.getProperty("user.home") + File.separator
					+ "consensus.operations";
	}

	/**
	 * Adds the "consensus." prefix unless it is already present; for example "alpha" becomes
	 * "consensus.alpha", and null stays null.
	 */
	public static String formalizeConsensusNodeName(String name) {
		if (name == null)
			return null;
		if (!name.startsWith("consensus."))
			name = "consensus." + name;
		return name;

	}

	/**
	 * Appends "." and the host name unless that suffix is already present; with host h1, "s"
	 * becomes "s.h1".
	 */
	public static String formalizeConsensusSessionName(String name) {
		if (name == null)
			return null;
		if (!name.endsWith("." + SystemEnvironment.host))
			name = name + "." + SystemEnvironment.host;
		return name;
	}

	/**
	 * Unboxes verbose, which the static initializer sets before any caller can read it.
	 */
	public static boolean getVerbose() {
		return verbose;
	}

	public static String getLoggingPath() {
		return logger_path;
	}

	public static void setVerbose(boolean v) {
		verbose = v;
	}

	private static void buildLoggingPath() {
		if (logger_path == null) {
			File file = new File(new File(getSuperDir()), "log");
			if (!file.exists())
				file.mkdirs();
			// Spaces and colons from Date.toString become underscores, giving each class load its
			// own file name.
			File logFile = new File(file, "consensus." + new Date(System.currentTimeMillis()).toString().replace(' ','_').replace(':', '_') + ".log");
			PrintWriter pw;
			try {
				// Opening the PrintWriter creates the file empty; on failure the error is only
				// printed and logger_path is still set.
				pw = new PrintWriter(logFile);
				pw.flush();
				pw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			logger_path = logFile.getAbsolutePath();
		}
	}

	private static void buildDirs() {
		File file = new File(getSuperDir());
		if (!file.exists())
			file.mkdirs();
		file = new File(new File(getSuperDir()), "log");
		if (!file.exists())
			file.mkdirs();
		File cache = new File(new File(getSuperDir()), "cache");
		if (!cache.exists())
			cache.mkdirs();
		file = new File(cache, "signiture");
		if (!file.exists())
			file.mkdirs();
		file = new File(cache, "votes");
		if (!file.exists())
			file.mkdirs();
		file = new File(new File(getSuperDir()), "results");
		if (!file.exists())
			file.mkdirs();
	}
}
