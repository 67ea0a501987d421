/*
 * Runs a manual round trip through the crypto service. It creates a 56-bit DES key as key1 and a
 * 512-bit RSA pair as key2, then encrypts and decrypts one message with each. Next it exports both
 * keys as strings, removes the aliases, reimports the keys and decrypts the earlier ciphertexts
 * again.
 */
package casa.dodwan.crypto;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class CryptoTest {

    /*
     * Cadre de test : création d'un clef secrète
     * et d'un couple clefs publique/privée.
     */
    public static void main(String[] args) throws IOException, GeneralSecurityException, ClassNotFoundException {
        
        CryptoService service = new CryptoService();
        
        // Crypto de base
        service.makeSecretKey("key1", 56, "DES");
        service.makeKeyPair("key2", 512, "RSA");
        String message = "Bonjour, comment ça va ?";
        String e1 = service.encrypt("key1", message);
        String e2 = service.encrypt("key2", message);
        System.out.println(service.decrypt("key1", e1));
        System.out.println(service.decrypt("key2", e2));

        // Extraction des clefs
        String k1 = service.keyToString("key1");
        String k2 = service.keyToString("key2");
        // k3 holds the whole pair for key2, while k2 holds what keyToString gives for the same
        // alias.
        String k3 = service.keyPairToString("key2");
        System.out.println("k1: " + k1);
        System.out.println("k2: " + k2);
        System.out.println("k3: " + k3);
        
        // Suppression des clefs
        System.out.println(service.removeAlias("key1"));
        System.out.println(service.removeAlias("key2"));
        
        // Choc en retour : (ré)Importation des clefs
        service.parseKey(k1);
        service.parseKey(k2);
        System.out.println(service.decrypt("key1", e1));
        System.out.println(service.decrypt("key2", e2));
        
        // Re-choc en retour
        System.out.println(service.removeAlias("key2"));
        // key2 is removed first, so the decrypt below depends on what parseKeyPair(k3) restores
        // and not on the entry reimported from k2.
        service.parseKeyPair(k3);
        System.out.println(service.decrypt("key2", e2));
    }
        
}
