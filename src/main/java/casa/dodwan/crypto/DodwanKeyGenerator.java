package casa.dodwan.crypto;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Cette classe est en charge de la génération de clef.
 */
public class DodwanKeyGenerator {

    /**
     * Génère une clef secrète.
     * 
     * @param size Taille de la clef.
     * @param algo Algorithme servant à générer la clef.
     * @return Une clef secrète.
     * @throws NoSuchAlgorithmException 
     */
    public SecretKey makeSecretKey(int size, String algo) throws NoSuchAlgorithmException {
        KeyGenerator kg = KeyGenerator.getInstance(algo);
        kg.init(size);
        SecretKey sk = kg.generateKey();
        return sk;
    }
    
    /**
     * Génère une paire de clef.
     * 
     * @param size Taille de la paire.
     * @param algo Algorithme servant à générer la paire.
     * @return Une paire de clef.
     * @throws NoSuchAlgorithmException 
     */
    public KeyPair makeKeyPair(int size, String algo) throws NoSuchAlgorithmException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(algo);
        kpg.initialize(size);
        KeyPair kp = kpg.generateKeyPair();
        return kp;
    }

    /**
     * @return La liste des noms des algorithmes disponibles.
     */
    public List<String> algorithms() {
        List<String> list = new ArrayList<String>();
        for (Provider provider : Security.getProviders()) {
            if (provider.getName().equals("SunJCE")) {
                for (Provider.Service service : provider.getServices()) {
                    if (service.getType().equals("Cipher")) {
                        list.add(service.getAlgorithm());
                    }
                }
            }
        }
        return list;
    }

}
