/*
 * Holds the keystore settings for the crypto layer as a lazily built singleton. The key directory
 * is a keys folder inside the main data directory and is created if absent. The password, keystore
 * name and distinguished name come from cryptowan properties, with built-in defaults.
 */
package casa.dodwan.crypto;

import casa.dodwan.config.DodwanEnvironment;
import casa.dodwan.util.ServiceEnvironment;

import java.io.File;

public class CryptoEnvironment extends ServiceEnvironment
{

	public File path;

	public String password;

	public String ksname;

	public String dn;

	// Public interface
	private static CryptoEnvironment instance;

	public static CryptoEnvironment getInstance ()
	{
		if (instance == null) instance = new CryptoEnvironment ();
		return instance;
	}

	// Private
	private CryptoEnvironment ()
	{
		super("cryptowan");
		// Reads the main environment first, so its data directory must be resolvable before the
		// crypto settings are first requested.
		DodwanEnvironment env = DodwanEnvironment.getInstance();
		path = new File(env.directory, "keys");
		if (!path.exists()) path.mkdirs();

		password = properties.getString("cryptowan.password", "password");
		ksname = properties.getString("cryptowan.ksname", "dodwanKS.keystore");
		dn = properties.getString("cryptowan.dn", "CN=NodeKeys, L=Exampletown, C=FR");
	}
}
