/*
 * Builds one layered configuration from a default file, a user file and JVM system properties, and
 * saves changes back to the user file. Defaults have their ${name} references expanded and then
 * act as the fallback table of confProps_. Keys starting with the prefix are then copied from the
 * user file and after that from system properties, so system properties win. Keys named in the
 * default "immutable" property are skipped by both copies. Setters record the keys they change for
 * saveUserConfiguration.
 */
package casa.dodwan.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;

public class ConfigurationProperties {
	private String userConfFileName_ = null;
	private Properties defaultProps_;
	private Properties confProps_;
	private Properties userProps_ = null;
	private HashSet<String> modifiedKeys_;
	
	public ConfigurationProperties (String ServiceAppPrefix, String defaultConfFileName, String userConfFileName) {
		System.out.println ("Create ConfigurationProperties("+ServiceAppPrefix+", "+defaultConfFileName+", "+userConfFileName);
		userConfFileName_ = userConfFileName;
		defaultProps_ = new Properties();
		userProps_ = new Properties();
		modifiedKeys_ = new HashSet<String>();
		// Load default properties
		if (defaultConfFileName != null) {
			File f = new File (defaultConfFileName);
			if (f.exists()) {
				try {
					System.out.println ("ConfigurationProperties() : Reading default configuration file "+defaultConfFileName);
					FileInputStream fs = new FileInputStream (f);
					defaultProps_.load(fs);
					fs.close();
				} catch (Exception e) {
					System.out.println ("ConfigurationProperties() :  Cannot read default configuration file "+defaultConfFileName);
					
				}
			}
		}
		// Handle variables
		replaceVariables (defaultProps_);
		// Prepare properties
		confProps_ = new Properties (defaultProps_);
		// Build list of immutable properties
		HashSet<String> immutables = new HashSet<String> ();
		// At this point confProps_ holds only the defaults. For example, immutable=a.port, a.host
		// fixes both keys, because each name is trimmed and later matched exactly.
		String immutableProp = confProps_.getProperty ("immutable");
		if (immutableProp != null) {
			String simm[] = immutableProp.split(",");
			for (int i=0; i<simm.length; i++)
				immutables.add (simm[i].trim());
		}
		// Load user properties
		if (userConfFileName != null) {
			File f = new File (userConfFileName);
			if (f.exists()) {
				try {
					System.out.println ("ConfigurationProperties() : Reading user configuration file "+userConfFileName);
					FileInputStream fs = new FileInputStream (f);
					userProps_.load(fs);
					fs.close();
					complete (confProps_, userProps_, ServiceAppPrefix, immutables);
				} catch (Exception e) {
					System.out.println ("ConfigurationProperties() :  Cannot read user configuration file "+userConfFileName);
					
				}
			}
		}
		// Complete with system properties
		complete (confProps_, System.getProperties(), ServiceAppPrefix, immutables);
	}

	/**
	 * Copies into org each key of other that starts with prefix and is not excluded, expanding
	 * ${name} references in its value; an existing entry with the same key is overwritten.
	 */
	private void complete (Properties org, Properties other, String prefix, HashSet<String> excluded) {
		Enumeration e = other.keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			if (key.startsWith(prefix) && !excluded.contains(key)) {
				String value = replaceVariables(other.getProperty (key));
				org.setProperty (key, value);
			}
		}
	}
	
	// Replace all occurrences of ${var} with var system property value.
	private void replaceVariables (Properties props) {
		Enumeration e = props.keys();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			String value = replaceVariables(props.getProperty (key));
			props.setProperty (key, value);
		}
	}
	
	/**
	 * Scans from left to right: "${user.home}/conf" with user.home=/home/a becomes "/home/a/conf".
	 * References to unset properties, an empty "${}" and an unclosed "${" are left as written.
	 */
	private String replaceVariables (String str) {
		String buf = str;
		int start = buf.indexOf("${");
		while (start != -1) {
			int end = buf.indexOf ("}", start+2);
			if (end == -1) break; // No closing '}'
			if (start == end-2) {  // Empty reference '${}'
				start = buf.indexOf("${", end);
				continue;
			}
			String ref = buf.substring (start+2, end);
			String value = System.getProperty(ref);
			if (value != null) {
				buf = buf.substring(0, start)+value+buf.substring(end+1, buf.length());
				start = buf.indexOf("${", start+value.length()); // Skip the inserted value, which may itself contain a '${'
			} else start = buf.indexOf("${", end);
		}
		return (buf);
	}
	
	/**
	 * Writes confProps_ over the user file. Properties.store writes only a table's own entries, so
	 * defaults are left out, while system-property overrides and set values are included.
	 */
	public void saveConfiguration () throws IOException {
		if (userConfFileName_ != null) {
			System.out.println ("ConfigurationProperties()saveConfiguration(): Writing file "+userConfFileName_);
			FileOutputStream fs = new FileOutputStream (userConfFileName_);
			confProps_.store (fs, null);
		}
	}
	
	public void saveUserConfiguration () throws IOException {
		// Does nothing until some setter has run. It then copies each changed value into
		// userProps_, so the file keeps its other user entries and gains only the changed ones.
		if (userConfFileName_!=null && !modifiedKeys_.isEmpty()) {
			System.out.println ("ConfigurationProperties().saveUserConfiguration(): Writing file "+userConfFileName_);
			FileOutputStream fs = new FileOutputStream (userConfFileName_);
			for (String key : modifiedKeys_)
				userProps_.setProperty(key, confProps_.getProperty(key));
			userProps_.store(fs, null);
			modifiedKeys_.clear();
		}
	}
	
	// Getters
	
	public String getString (String key, String defaultValue) {
		String s = confProps_.getProperty(key);
		String ret = defaultValue;
		if (s != null)
			ret = s;
		return (ret);
	}
	
	public int getInteger (String key, int defaultValue) {
		String s = confProps_.getProperty(key);
		int ret = defaultValue;
		if (s != null)
			try {
				ret = Integer.parseInt(s);
			} catch (NumberFormatException e) {};
		return (ret);
	}
	
	/**
	 * Accepts a size with an optional suffix, ignoring case: "4MB" gives 4 * 0x100000 = 4194304,
	 * "16k" gives 16384 and "512b" gives 512. Two-letter suffixes are tested before their
	 * one-letter endings, and "b" is tested last. The product uses int arithmetic, so "4096m"
	 * wraps to 0.
	 */
	public int getQuantifiedInteger (String key, int defaultValue) {
		String s = confProps_.getProperty(key);
		int ret = defaultValue;
		if (s == null)
			return (ret);
		s=s.toLowerCase();
		int len = s.length();
		try {
			if (s.endsWith("mb")) return (Integer.parseInt (s.substring(0, len-2))*0x100000);
			if (s.endsWith("m")) return (Integer.parseInt (s.substring(0, len-1))*0x100000);
			if (s.endsWith("kb")) return (Integer.parseInt (s.substring(0, len-2))*0x400);
			if (s.endsWith("k")) return (Integer.parseInt (s.substring(0, len-1))*0x400);
			if (s.endsWith("b")) return (Integer.parseInt (s.substring(0, len-1)));
			return (Integer.parseInt(s));
		} catch (NumberFormatException e) {
			// Unparsable text, including a bare suffix such as "k", yields the default.
			return (ret);
		}
	}
	
	public long getLong (String key, long defaultValue) {
		String s = confProps_.getProperty(key);
		long ret = defaultValue;
		if (s != null)
			try {
				ret = Long.parseLong(s);
			} catch (NumberFormatException e) {};
		return (ret);
	}
		
	/**
	 * Boolean.parseBoolean does not throw: a present value other than "true", ignoring case,
	 * yields false rather than the default.
	 */
	public boolean getBoolean (String key, boolean defaultValue) {
		String s = confProps_.getProperty(key);
		boolean ret = defaultValue;
		if (s != null)
			try {
				ret = Boolean.parseBoolean(s);
			} catch (NumberFormatException e) {};
		return (ret);
	}
	
	public double getDouble (String key, double defaultValue) {
		String s = confProps_.getProperty(key);
		double ret = defaultValue;
		if (s != null)
			try {
				ret = Double.parseDouble(s);
			} catch (NumberFormatException e) {};
		return (ret);
	}
	
	// Setters
	
	public void setString (String key, String value) {
		// Recording the key lets saveUserConfiguration write it later; each setter below does the
		// same.
		confProps_.setProperty(key, value);
		modifiedKeys_.add(key);
	}

	public void setInteger (String key, int value) {
		confProps_.setProperty(key, Integer.toString(value));
		modifiedKeys_.add(key);
	}
	
	public void setLong (String key, long value) {
		confProps_.setProperty(key, Long.toString(value));
		modifiedKeys_.add(key);
	}
	
	public void setBoolean (String key, boolean value) {
		confProps_.setProperty(key, Boolean.toString(value));
		modifiedKeys_.add(key);
	}
	
	public void setDouble (String key, double value) {
		confProps_.setProperty(key, Double.toString(value));
		modifiedKeys_.add(key);
	}
	
	// Debug functions
	
	public void dump () {
		System.out.println ("############# Default Configuration properties :");
		list (defaultProps_);
		System.out.println ("############# User Configuration properties :");
		list (userProps_);
		System.out.println ("############# Configuration properties :");
		list (confProps_);
	}

	/**
	 * keys() lists only the table's own entries, so the listing of confProps_ leaves out values
	 * that come only from defaults.
	 */
	private void list (Properties props) {
		for (Enumeration en = props.keys(); en.hasMoreElements();) {
			String key = (String)en.nextElement();
			String value = props.getProperty(key);
			System.out.println (key+" = "+value);
		}

	}
}
