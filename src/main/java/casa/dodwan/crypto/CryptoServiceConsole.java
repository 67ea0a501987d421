/*
 * Maps text commands typed at a crypto prompt onto CryptoService calls. processCommand picks a
 * handler from the prefix of the first word. Each handler checks the argument count and prints a
 * usage line when too few are given; otherwise it calls the service and prints the result. Every
 * service exception is caught and printed as a message rather than propagated. Arguments are
 * positional, with the command word at index zero.
 */
package casa.dodwan.crypto;

import casa.dodwan.util.Console;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintStream;

/**
 * This is the service console for the Crypto Service.
 */
public class CryptoServiceConsole extends Console
{
	public CryptoServiceConsole (CryptoService cryptoService)
	{
		cryptoService_ = cryptoService;
		// Without an explicit prompt, the console shows crypto% before each command.
		prompt_ = "crypto% ";
	}

	public CryptoServiceConsole (String prompt, CryptoService cryptoService)
	{
		cryptoService_ = cryptoService;
		prompt_ = prompt;
	}

	// Commands

	public void help (String offset, PrintStream out)
	{
		// The bracketed letters in each entry are the prefixes processCommand tests, so typing
		// them alone is enough.
		out.println(offset + "[ma]ke <secret|pair> <alias> <size> <algorithm>\n"
						+ offset + "[re]move <alias>\n" + offset
						+ "[lo]ad_key <filename>\n" + offset
						+ "[sa]ve_key <alias> <filename>\n" + offset
						+ "[li]st_algorithms\n" + offset + "[sh]ow_aliases\n"
						+ offset + "[en]crypt <alias> <message>\n" + offset
						+ "[de]crypt <alias> <encoded message>\n");
	}

	public CryptoService cryptoService_;

	// List algorithms

	public void list (String[] arguments, PrintStream out)
	{
		out.println(cryptoService_.algorithms());
	}

	// show keys Aliases
	public void show (String[] arguments, PrintStream out)
	{

		try
		{
			out.println(cryptoService_.toString() + "\n");
			out.println(cryptoService_.aliases());
		} 
		catch (Exception e)
		{
			out.println("ERROR: " + e.getMessage());
		}

	}

	// [en]cript
	public void encrypt (String[] arguments, PrintStream out)
	{
		String enc = null;
		// Needs the command, the alias and the message; only arguments[2] becomes the plaintext,
		// and any later words are ignored.
		if (arguments.length < 3)
		{
			out.println("Usage : [en]crypt <alias> <message>\n");
		} 
		else
		{
			try
			{
				enc = cryptoService_.encrypt(arguments[1], arguments[2]);
				out.println(enc + "\n");
			} 
			catch (Exception e)
			{
				out.println("Encryption process failed: " + e.getMessage()
						+ "\n");
			}
		}
	}

	// [de]crypt
	public void decrypt (String[] arguments, PrintStream out)
	{
		String dec = null;
		if (arguments.length < 3)
		{
			out.println("Usage : [de]crypt <alias> <encoded message>\n");
		} 
		else
		{
			try
			{
				dec = cryptoService_.decrypt(arguments[1], arguments[2]);
				// A null result from the service prints as the word null.
				out.println(dec + "\n");
			} 
			catch (Exception e)
			{
				out.println("Decryption process failed: " + e.getMessage()
						+ "\n");
			}
		}
	}

	// [ma]ke a new key in keystore
	public void make (String[] arguments, PrintStream out)
	{
		if (arguments.length < 5)
		{
			out.println("Usage : [ma]ke <secret|pair> <alias> <size> <algorithm>\n");
		} 
		else
		{
			try
			{

				// Any kind word starting with s makes a secret key, and every other word makes a
				// key pair, not only pair. A size that is not an integer throws
				// NumberFormatException, which the catch reports. The algorithm name is trimmed
				// and upper-cased, so aes becomes AES.
				if (arguments[1].startsWith("s"))
				{
					cryptoService_.makeSecretKey(arguments[2], Integer
							.parseInt(arguments[3]), arguments[4].trim()
							.toUpperCase());
				} 
				else
				{
					cryptoService_.makeKeyPair(arguments[2], Integer
							.parseInt(arguments[3]), arguments[4].trim()
							.toUpperCase());
				}

				out.println("Key saved succesfully in Keystore.\n");
			} 
			catch (Exception e)
			{
				out.println("Failed to save key in Keystore: " + e.getMessage()
						+ "\n");
			}
		}

	}

	// [re]move a key from keystore
	public void remove (String[] arguments, PrintStream out)
	{
		boolean test;
		if (arguments.length < 2)
		{
			out.println("Usage : [re]move <alias>\n");
		} 
		else
		{
			try
			{
				// False means the alias was not in the keystore, which is reported as a normal
				// outcome rather than an error.
				test = cryptoService_.removeAlias(arguments[1]);
				if (test) out.println("Alias : " + arguments[1]
						+ " has been removed from keystore.\n");
				else out.println("Alias : " + arguments[1]
						+ " do not exist in the keystore.\n");
			} 
			catch (Exception e)
			{
				out.println("Failed to remove key from Keystore: "
						+ e.getMessage() + "\n");
			}

		}

	}

	// load key from file
	public void loadkey (String[] arguments, PrintStream out)
	{
		if (arguments.length < 2)
		{
			out.println("Usage : [lo]ad_key <filename>\n");
		} 
		else
		{
			try
			{
				// Loads single keys only, through loadKey; a null alias means the file held
				// neither a secret nor a public key.
				String alias = cryptoService_.loadKey(new File(arguments[1]));
				if (alias != null)
				{
					out.println(alias
							+ " loaded succesfully, and saved in Keystore.\n");
				} 
				else
				{
					out.println("Failed to load key\n");
				}

			} 
			catch (Exception e)
			{
				out.println("Failed to load key: " + e.getMessage() + "\n");
			}
		}

	}

	// save key in filename
	public void savekey (String[] arguments, PrintStream out)
	{
		boolean test = false;
		if (arguments.length < 3)
		{
			out.println("Usage : [sa]ve_key <alias> <filename>\n");
		} 
		else
		{
			try
			{

				// False means neither a secret nor a public key exists under the alias, so no file
				// was written.
				test = cryptoService_.saveKey(arguments[1], new File(
						arguments[2]));
				if (test) out.println("Key saved succesfully in file : "
						+ arguments[2] + "\n");
				else out.println("Alias : " + arguments[1]
						+ " do not exist in the keystore.\n");
			} 
			catch (Exception e)
			{
				out.println("Failed to save key in file: " + e.getMessage()
						+ "\n");
			}
		}

	}

	// Parser

	public void processCommand (String[] arguments, BufferedReader reader,
			PrintStream out)
	{
		// An empty command line prints the help text instead of dispatching.
		if (arguments.length < 1)
		{
			help(" ", out);
		} 
		else
		{
			// Tests run in this order on prefixes, so full words match as well: loadkey and lo
			// both reach loadkey, and show or sh both reach show.
			if (arguments[0].startsWith("ma"))
				make(arguments, out);
			else if (arguments[0].startsWith("re"))
				remove(arguments, out);
			else if (arguments[0].startsWith("lo"))
				loadkey(arguments, out);
			else if (arguments[0].startsWith("sa"))
				savekey(arguments, out);
			else if (arguments[0].startsWith("li"))
				list(arguments, out);
			else if (arguments[0].startsWith("sh"))
				show(arguments, out);
			else if (arguments[0].startsWith("en"))
				encrypt(arguments, out);
			else if (arguments[0].startsWith("de"))
				decrypt(arguments, out);
			else
			{
				out.println("Unknown command");
				help(" ", out);
			}
		}
	}

	public void source (String[] arguments, PrintStream out)
	{
		// Expects exactly one argument, the path of a command file, which the base console's
		// parseCommandFile then runs; any other count prints help.
		if (arguments.length != 1)
		{
			help("  ", out);
			return;
		}
		parseCommandFile(arguments[0], out);
	}

}
