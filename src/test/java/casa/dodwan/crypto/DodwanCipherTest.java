/*
 * Checks DodwanCipher's RSA-based encryption: a string comes back through either key of a pair,
 * and the sealed session key decrypts to 16 bytes.
 */
package casa.dodwan.crypto;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

/**
 * Asymmetric encryption: an RC2 session key sealed under the RSA key, then the message under it.
 */
public class DodwanCipherTest
{
    private static final DodwanKeyGenerator GENERATOR = new DodwanKeyGenerator();
    private static final DodwanCipher CIPHER = new DodwanCipher(GENERATOR);

    @Test
    public void aMessageUnderA2048BitKeyComesBack() throws Exception
    {
        KeyPair kp = GENERATOR.makeKeyPair(2048, "RSA");
        assertEquals("hello", CIPHER.asymdecrypt(kp.getPrivate(), CIPHER.asymencrypt(kp.getPublic(), "hello")));
        // Encrypting under the private key and decrypting with the public key must round-trip as
        // well.
        assertEquals("hello", CIPHER.asymdecrypt(kp.getPublic(), CIPHER.asymencrypt(kp.getPrivate(), "hello")));
    }

    @Test
    public void theSessionKeyHas128Bits() throws Exception
    {
        KeyPair kp = GENERATOR.makeKeyPair(1024, "RSA");
        byte[] enc = Base64.getDecoder().decode(CIPHER.asymencrypt(kp.getPublic(), "hello"));
        Cipher rsa = Cipher.getInstance("RSA");
        rsa.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        // With a 1024-bit key an RSA block is 128 bytes, so bytes 1 to 128 of the decoded text,
        // after the first byte, hold the sealed key, and 16 bytes are 128 bits.
        assertEquals(16, rsa.doFinal(Arrays.copyOfRange(enc, 1, 129)).length);
    }
}
