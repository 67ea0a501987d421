package casa.dodwan.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

/**
 * Classe de cryptage/décryptage.
 */
public class DodwanCipher {

    /** Générateur de clefs. */
    private DodwanKeyGenerator generator;
    
    /**
     * Constructeur.
     * 
     * @param generator Un générateur de clefs.
     */
    public DodwanCipher(DodwanKeyGenerator generator) {
        this.generator = generator;
    }
    
    /**
     * Cryptage symétrique.
     * 
     * @param sk Clef secrète permettant le cryptage et le décryptage.
     * @param message Message à crypter.
     * @return Le message crypté.
     * @throws GeneralSecurityException 
     * @throws IOException 
     */
    public String symencrypt(SecretKey sk, String message) throws GeneralSecurityException, IOException {
        byte[] utf8 = message.getBytes("UTF8");
        byte[] enc = encrypt(sk, utf8);
        return Base64.getEncoder().encodeToString(enc);
    }
    
    /**
     * Cryptage asymétrique à partir d'une clef privée.
     * 
     * @param privk Clef privée permettant de crypter (décrypte est alors 
     * réalisable par la clef publique associée).
     * @param message Message à crypter.
     * @return Le message crypté.
     * @throws GeneralSecurityException 
     * @throws IOException 
     */
    public String asymencrypt(PrivateKey privk, String message) throws GeneralSecurityException, IOException {
        byte[] utf8 = message.getBytes("UTF8");
        byte[] enc = asym2symEncrypt(privk, utf8);
        return Base64.getEncoder().encodeToString(enc);
    }
    
    /**
     * Cryptage asymétrique à partir d'une clef publique.
     * 
     * @param pubk Clef publique permettant de crypter (décrypte est alors 
     * réalisable par la clef privée associée).
     * @param message Message à crypter.
     * @return Le message crypté.
     * @throws GeneralSecurityException 
     * @throws IOException 
     */
    public String asymencrypt(PublicKey pubk, String message) throws GeneralSecurityException, IOException {
        byte[] utf8 = message.getBytes("UTF8");
        byte[] enc = asym2symEncrypt(pubk, utf8);
        return Base64.getEncoder().encodeToString(enc);
    }   
    
    /**
     * Cryptage.
     * 
     * @param key Clef de cryptage.
     * @param message Message à crypter.
     * @return Le message crypté.
     * @throws GeneralSecurityException 
     * @throws IOException 
     */
    private byte[] asym2symEncrypt(Key key, byte[] message) 
        throws GeneralSecurityException, IOException
    {
        SecretKey sk = generator.makeSecretKey(128, "RC2");
        byte[] encsk = encrypt(key, sk.getEncoded());
        byte[] encmess = encrypt(sk, message);
        byte[] enc = new byte[encsk.length + encmess.length + 1];
        enc[0] = (byte)encsk.length;
        System.arraycopy(encsk, 0, enc, 1, encsk.length);
        System.arraycopy(encmess, 0, enc, encsk.length+1, encmess.length);
        return enc;
    }

    /**
     * Cryptage générique.
     * 
     * @param key La clef de cryptage (cela peut être une clef secrète, 
     * une clef privée ou une clef publique).
     * @param message Le message à crypter (sous forme de byte[]).
     * @return byte[] Le message crypté.
     * @throws GeneralSecurityException 
     * @throws IOException 
     */
    private byte[] encrypt(Key key, byte[] message) 
        throws GeneralSecurityException, IOException
    {
        Cipher cipher = Cipher.getInstance(key.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] enc = cipher.doFinal(message);
        return enc;
    }

    /**
     * Décryptage symétrique.
     * 
     * @param sk Clef secrète permettant le cryptage et le décryptage.
     * @param cipherText Le message à décrypter.
     * @return Le message décrypté.
     * @throws GeneralSecurityException 
     * @throws IOException 
     */
    public String symdecrypt(SecretKey sk, String cipherText) 
        throws GeneralSecurityException, IOException
    {
        byte[] dec = Base64.getMimeDecoder().decode(cipherText);
        byte[] utf8 = decrypt(sk, dec);
        return new String(utf8, "UTF8");
    }
    
    /**
     * Décryptage asymétrique à partir d'une clef publique.
     * 
     * @param pubk Clef publique associée à la clef privée ayant servi au cryptage.
     * @param cipherText Le message à décrypter.
     * @return Le message décrypté.
     * @throws GeneralSecurityException 
     * @throws IOException 
     */
    public String asymdecrypt(PublicKey pubk, String cipherText) 
        throws GeneralSecurityException, IOException
    {
        byte[] dec = Base64.getMimeDecoder().decode(cipherText);
        byte[] utf8 = sym2asymdecrypt(pubk, dec);
        return new String(utf8, "UTF8");
    }
    
    /**
     * Décryptage asymétrique à partir d'une clef privée.
     * 
     * @param privk Clef privée associée à la clef pubique ayant servi au cryptage.
     * @param cipherText Le message à décrypter.
     * @return Le message décrypté.
     * @throws GeneralSecurityException 
     * @throws IOException 
     */
    public String asymdecrypt(PrivateKey privk, String cipherText) 
        throws GeneralSecurityException, IOException
    {
        byte[] dec = Base64.getMimeDecoder().decode(cipherText);
        byte[] utf8 = sym2asymdecrypt(privk, dec);
        return new String(utf8, "UTF8");
    }  
      
    /**
     * Décryptage.
     * 
     * @param key Clef de décryptage.
     * @param cipherText Message à décrypter.
     * @return Le message décrypté.
     * @throws GeneralSecurityException 
     * @throws IOException 
     */
    private byte[] sym2asymdecrypt(Key key, byte[] cipherText) 
        throws GeneralSecurityException, IOException
    {
        // Longueur de la clef cryptée : celle du module RSA, que l'octet de tête
        // ne garde que modulo 256
        int keyLength = (((RSAKey)key).getModulus().bitLength() + 7) / 8;
        byte[] encsk = new byte[keyLength];
        System.arraycopy(cipherText, 1, encsk, 0, keyLength);
        byte[] ssk = decrypt(key, encsk);
        SecretKey sk = new SecretKeySpec(ssk, "RC2");
        byte[] encmess = new byte[cipherText.length - keyLength - 1];
        System.arraycopy(cipherText, keyLength+1, encmess, 0, encmess.length);
        byte[] recovered = decrypt(sk, encmess);
        return recovered;
    }

    /**
     * Décryptage générique.
     * 
     * @param key La clef de décryptage (cela peut être une clef secrète, une clef privée ou une clef publique).
     * @param cipherText Le message crypté à décrypter (soit un byte[]).
     * @return byte[] Le message décrypté.
     * @throws GeneralSecurityException 
     * @throws IOException 
     */
    private byte[] decrypt(Key key, byte[] cipherText) 
        throws GeneralSecurityException, IOException
    {
        Cipher cipher = Cipher.getInstance(key.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] recovered = cipher.doFinal(cipherText);
        return recovered;
    }
}
