/*
 * Checks that DodwanKeyExtractor turns secret keys, public keys and key pairs into strings and
 * back into equal keys, and that parseKey refuses a Base64 string whose serialized objects are not
 * keys. The generator makes each key, and the extractor encodes it under an alias and then decodes
 * it again.
 */
package casa.dodwan.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.util.Base64;
import java.util.Date;

import javax.crypto.SecretKey;

import org.junit.Test;

/**
 * Keys written as strings read back; a string holding anything else is refused unread.
 */
public class DodwanKeyExtractorTest
{
    @Test
    public void onlyKeysAreReadBack() throws Exception
    {
        DodwanKeyGenerator generator = new DodwanKeyGenerator();
        DodwanKeyExtractor extractor = new DodwanKeyExtractor();
        SecretKey des = generator.makeSecretKey(56, "DES");
        SecretKey aes = generator.makeSecretKey(128, "AES");
        KeyPair kp = generator.makeKeyPair(1024, "RSA");
        assertEquals(des, extractor.parseKey(extractor.keyToString("d", des)));
        assertEquals(aes, extractor.parseKey(extractor.keyToString("a", aes)));
        assertEquals(kp.getPublic(), extractor.parseKey(extractor.keyToString("u", kp.getPublic())));
        assertEquals(kp.getPrivate(), extractor.parseKeyPair(extractor.keyPairToString("p", kp)).getPrivate());
        // parseAlias reads the alias back out of the same string that keyPairToString wrote.
        assertEquals("p", extractor.parseAlias(extractor.keyPairToString("p", kp)));

        // A string and then a Date are serialized and Base64-encoded, which gives parseKey a
        // string that holds no key.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject("k");
        oos.writeObject(new Date());
        oos.close();
        try
        {
            extractor.parseKey(Base64.getEncoder().encodeToString(bos.toByteArray()));
            // Reached only if parseKey accepted the Date; any exception other than
            // InvalidClassException propagates and also fails the test.
            fail();
        }
        catch (InvalidClassException e)
        {
        }
    }
}
