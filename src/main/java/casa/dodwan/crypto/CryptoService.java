/*
 * Exposes key management and string encryption over one keystore. The constructor reads the
 * singleton crypto settings to open the keystore, and builds the cipher on the same generator used
 * to make keys. Every operation then goes through the keystore: it stores keys made by the
 * generator or parsed by the extractor, or it fetches keys by alias for export, encryption and
 * decryption. The kind of entry stored under an alias decides which cipher path runs. Suspend and
 * resume reach the base service only while it is enabled.
 */
package casa.dodwan.crypto;

import casa.dodwan.util.Console;
import casa.dodwan.util.Service;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.List;

import javax.crypto.SecretKey;

public class CryptoService extends Service 
{
	
	private CryptoEnvironment env;
	private DodwanKeyStore keyStore;
	private DodwanKeyExtractor keyExtractor;
	private DodwanKeyGenerator keyGenerator;
	private DodwanCipher cipher;
	
	public CryptoService ()
	{
		env= CryptoEnvironment.getInstance();
		// The location, file name, password and distinguished name all come from the shared
		// settings, so every instance opens the same store file.
		keyStore = new DodwanKeyStore(env.path, env.ksname, env.password, env.dn);
		keyExtractor = new DodwanKeyExtractor();
		keyGenerator = new DodwanKeyGenerator();
		cipher = new DodwanCipher(keyGenerator);
	}

	// List of algorithms

	public List<String> algorithms ()
	{
		return keyGenerator.algorithms();
	}

	// Make keys and query the keystore

	public void makeSecretKey(String alias, int size, String algo)
			throws IOException, GeneralSecurityException
	{	
		// Generation happens before storage, so a bad size or algorithm throws before the keystore
		// is touched.
		SecretKey sk = keyGenerator.makeSecretKey(size, algo);
		keyStore.setSecretKey(alias, sk);
	}

	public void makeKeyPair(String alias, int size, String algo)
			throws IOException, GeneralSecurityException
	{	
		KeyPair kp = keyGenerator.makeKeyPair(size, algo);
		keyStore.setKeyPair(alias, kp);
	}

	public boolean exists(String alias) throws GeneralSecurityException
	{
		return keyStore.contains(alias);
	}

	public KeyType getType(String alias) throws GeneralSecurityException
	{
		return keyStore.getType(alias);
	}

	public List<String> aliases() throws IOException, GeneralSecurityException
	{
		return keyStore.aliases();
	}

	public boolean removeAlias(String alias) throws IOException,
			GeneralSecurityException
	{
		return keyStore.removeAlias(alias);
	}

	// parse key from String
	public String parseKey(String s) throws IOException,
			ClassNotFoundException, GeneralSecurityException
	{
		String rep = null;
		String alias = keyExtractor.parseAlias(s);
		Key key = keyExtractor.parseKey(s);

		// Only secret and public keys are stored; any other key type leaves the keystore unchanged
		// and the method returns null instead of the alias.
		if (key instanceof SecretKey)
		{
			keyStore.setSecretKey(alias, (SecretKey) key);
			rep = alias;
		} 
		else if (key instanceof PublicKey)
		{
			keyStore.setPublicKey(alias, (PublicKey) key);
			rep = alias;
		}
		return rep;
	}

	// parse keyPair from String
	public String parseKeyPair(String s) throws IOException,
			ClassNotFoundException, GeneralSecurityException
	{
		String rep = null;
		String alias = keyExtractor.parseAlias(s);
		KeyPair kp = keyExtractor.parseKeyPair(s);

		// A null pair from the extractor means nothing is stored and null is returned.
		if (kp != null)
		{
			keyStore.setKeyPair(alias, kp);
			rep = alias;
		}

		return rep;
	}

	// load key from file
	public String loadKey(File file) throws IOException,
			ClassNotFoundException, GeneralSecurityException
	{
		String rep = null;
		String alias = keyExtractor.loadAlias(file);
		Key key = keyExtractor.loadKey(file);

		// Uses the same dispatch as parseKey, with the alias and the key taken from the file by
		// two separate extractor calls.
		if (key instanceof SecretKey)
		{
			keyStore.setSecretKey(alias, (SecretKey) key);
			rep = alias;
		} 
		else if (key instanceof PublicKey)
		{
			keyStore.setPublicKey(alias, (PublicKey) key);
			rep = alias;
		}
		return rep;
	}

	// load keyPair from file
	public String loadKeyPair(File file) throws IOException,
			ClassNotFoundException, GeneralSecurityException
	{	
		String rep = null;
		String alias = keyExtractor.loadAlias(file);
		KeyPair kp = keyExtractor.loadKeyPair(file);
		if (kp != null)
		{
			keyStore.setKeyPair(alias,kp);
			rep = alias;
		}

		return rep;
	}

	// Use to obtain a String from a key
	public String keyToString(String alias) throws IOException,
			GeneralSecurityException
	{
		String s= null;
		// A secret key takes precedence; the public-key lookup runs only when no secret key
		// exists, and the result stays null when neither does.
		Key key = keyStore.getSecretKey(alias);
		if (key == null) key = keyStore.getPublicKey(alias);
		if(key != null) s= keyExtractor.keyToString(alias,key);
		return s;
	}
	
	// Use to obtain a String from a keyPair
		public String keyPairToString(String alias) throws IOException,
		GeneralSecurityException
		{	
		String rep = null;
		KeyPair kp= keyStore.getKeyPair(alias);
		if(kp != null){
		rep= keyExtractor.keyPairToString(alias, kp);
		}
		return rep;
		}

	// save key in filename
	public boolean saveKey(String alias, File file) throws IOException,
			GeneralSecurityException
	{	
		boolean rep = false;
		// Uses the same secret-then-public lookup as keyToString; false means neither kind is
		// stored under the alias and no file is written.
		Key key = keyStore.getSecretKey(alias);
		if (key == null) key = keyStore.getPublicKey(alias);
		if (key != null)
		{
			keyExtractor.saveKey(alias, key, file);
			rep = true;
		}
		return rep;
	}

	// save keyPair in filename
	public boolean saveKeyPair(String alias, File file) throws IOException,
	GeneralSecurityException 
	{	
		boolean rep = false;
		KeyPair kp= keyStore.getKeyPair(alias);
		
		if (kp != null)
		{
			keyExtractor.saveKeyPair(alias, kp, file);
			rep = true;
		}
		return rep;
	}

	// encrypt
	public String encrypt(String alias, String message) throws IOException,
			GeneralSecurityException
	{
		String cipherText = null;
		// The entry type picks the algorithm. A secret key uses the symmetric path, a public key
		// the asymmetric one, and a key pair encrypts with its private half. Any other type leaves
		// the result null.
		switch (getType(alias))
		{
		case SECRET_KEY:
			SecretKey sk = keyStore.getSecretKey(alias);
			cipherText = cipher.symencrypt(sk, message);
			break;
		case PUBLIC_KEY:
			PublicKey pubk = keyStore.getPublicKey(alias);
			cipherText = cipher.asymencrypt(pubk, message);
			break;
		case KEY_PAIR:
			PrivateKey privk = keyStore.getPrivateKey(alias);
			cipherText = cipher.asymencrypt(privk, message);
			break;
		}
		return cipherText;
	}

	// decrypt
	/** 
	 * Decrypt a string
	 * 
	 * alias: identifies the key pair to use for asymmetric decryption or the secret key for symmetric decryption
	 * 
	 * */
	public String decrypt(String alias, String cipherText) throws IOException,
			GeneralSecurityException
	{
		String recovered = null;
		PublicKey pubk;
		switch (getType(alias))
		{
		case SECRET_KEY:
			SecretKey sk = keyStore.getSecretKey(alias);
			recovered = cipher.symdecrypt(sk, cipherText);
			break;
		case PUBLIC_KEY:
			pubk = keyStore.getPublicKey(alias);
			recovered = cipher.asymdecrypt(pubk, cipherText);
			break;
		case KEY_PAIR:

			// The private key is tried first. On any exception the public half is used instead, so
			// text that encrypt produced with this pair's private key can still be recovered.
			try
			{
				PrivateKey privk = keyStore.getPrivateKey(alias);
				recovered = cipher.asymdecrypt(privk, cipherText);
			} 
			catch (Exception e)
			{
				pubk = keyStore.getPublicKey(alias);
				recovered = cipher.asymdecrypt(pubk, cipherText);
			}
		}
		return recovered;
	}

	// CONSOLE
	private Console console_ = null;
 
	@Override
	public Console console ()
	{
		// The console is built on first request and then reused for every later call.
		if (console_ == null) console_ = new CryptoServiceConsole(this);
		return console_;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// Resumable

	@Override
	public void resume ()
	{
		if (verbosity.isEnabled())
			System.out.println("CryptoService.resume()");
		// A disabled service stays in its current state, and the failure is only traced.
		if (isEnabled())
			super.resume();
		else
		{
			if (verbosity.isEnabled())
				System.out.println("  Failure: this service is disabled");
		}
	}

	@Override
	public void suspend ()
	{
		if (verbosity.isEnabled())
			System.out.println("CryptoService.suspend()");
		if (isEnabled())
			super.suspend();
		else
		{
			if (verbosity.isEnabled())
				System.out.println("  Failure: this service is disabled");
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// Object

	@Override
	public String toString ()
	{
		// Reports the keystore file path, the distinguished name and the enabled and suspended
		// flags; the password is left out.
		return "CryptoService (ksname=" + new File(env.path, env.ksname).getPath()
				+ "dn=" + env.dn + ")" + "\n isEnabled;" + isEnabled()
				+ "\n isSuspended: " + isSuspended();
	}
}
