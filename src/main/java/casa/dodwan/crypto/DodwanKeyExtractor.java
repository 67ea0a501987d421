package casa.dodwan.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;

import java.util.Base64;

/**
 * Classe d'extraction des clefs.
 */
public class DodwanKeyExtractor {

    /** Classes admises à la lecture : l'alias, une clef ou une paire de clef, comme les écrit saveKey. */
    private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
        "java.lang.Enum;java.security.KeyRep;java.security.KeyRep$Type;java.security.KeyPair;"
        + "javax.crypto.spec.SecretKeySpec;sun.security.rsa.RSAPublicKeyImpl;"
        + "sun.security.rsa.RSAPrivateCrtKeyImpl;!*");
    
    /**
     * Clef secrète --> String.
     * Extrait une clef secrète sous la forme binaire au sein d'une String
     * encodée en BASE64.
     * 
     * @param alias Alias de la clef.
     * @param key Une clef de type SecretKey.
     * @return Une représentation String de la clef.
     * @throws IOException 
     */
    public String keyToString(String alias, Key key) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        saveKey(alias, key, bos);
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }

    /**
     * KeyPair --> String.
     * Extrait une paire de clef sous la forme binaire au sein d'une String
     * encodée en BASE64.
     * 
     * @param alias Alias de la clef.
     * @param kp Une KeyPair.
     * @return Une représentation String de la KeyPair.
     * @throws IOException 
     */
    public String keyPairToString(String alias, KeyPair kp) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        saveKeyPair(alias, kp, bos);
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }
    
    /**
     * Clef secrète --> Fichier.
     * Enregistre une clef secrète sous forme binaire dans un fichier.
     * 
     * @param alias Alias de la clef.
     * @param key Une clef de type SecretKey.
     * @param file Le fichier dans lequel enregistrer.
     * @throws IOException 
     */
    public void saveKey(String alias, Key key, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        saveKey(alias, key, fos);
    }
    
    /**
     * KeyPair --> Fichier.
     * Enregistre une paire de clef sous forme binaire dans un fichier.
     * 
     * @param alias Alias de la clef.
     * @param kp Une KeyPair.
     * @param file Le fichier dans lequel enregistrer.
     * @throws IOException 
     */
    public void saveKeyPair(String alias, KeyPair kp, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        saveKeyPair(alias, kp, fos);
    }
    
    /**
     * Clef secrète --> OutputStream.
     * Enregistre une clef secrète sous forme binaire dans un flux de sortie.
     * 
     * @param alias Alias de la clef.
     * @param key Une clef de type SecretKey.
     * @param os Le flux de sortie dans lequel enregistrer.
     * @throws IOException 
     */
    private void saveKey(String alias, Key key, OutputStream os) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(alias);
        oos.writeObject(key);
        oos.close();
    }

    /**
     * KeyPair --> OutputStream.
     * Enregistre une paire de clef sous forme binaire dans un flux de sortie.
     * 
     * @param alias Alias de la clef.
     * @param kp La KeyPair à enregistrer.
     * @param os Le flux de sortie dans lequel enregistrer.
     * @throws IOException 
     */
    private void saveKeyPair(String alias, KeyPair kp, OutputStream os) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(alias);
        oos.writeObject(kp);
        oos.close();
    }
    
    /**
     * String --> Clef.
     * Permet d'obtenir une clef à partir d'une représentation
     * en String.
     * 
     * @param s La représentation en String de la clef.
     * @return Une clef de type Key initialisée avec l'élément
     * en paramètre.
     * @throws IOException
     * @throws ClassNotFoundException 
     */
    public Key parseKey(String s) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(
            Base64.getMimeDecoder().decode(s)
        );
        return loadKey(bis);
    }  
    
    /**
     * String --> Clef.
     * Permet d'obtenir une paire de clef à partir d'une représentation
     * en String.
     * 
     * @param s La représentation en String de la paire de clef.
     * @return Une paire de clef de type KeyPair initialisée avec l'élément
     * en paramètre.
     * @throws IOException
     * @throws ClassNotFoundException 
     */
    public KeyPair parseKeyPair(String s) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(
            Base64.getMimeDecoder().decode(s)
        );
        return loadKeyPair(bis);
    }
    
    /**
     * String --> Alias.
     * Permet d'obtenir un alias à partir d'une représentation
     * en String.
     * 
     * @param s La représentation en String de la clef.
     * @return L'alias associé à une paire de clef.
     * @throws IOException
     * @throws ClassNotFoundException 
     */
    public String parseAlias(String s) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(
            Base64.getMimeDecoder().decode(s)
        );
        return loadAlias(bis);
    }
    
    /**
     * Fichier --> Clef.
     * Permet d'obtenir une clef à partir d'un fichier.
     * 
     * @param file Le fichier contenant la clef.
     * @return Une clef de type Key.
     * @throws IOException 
     * @throws ClassNotFoundException 
     */ 
    public Key loadKey(File file) throws IOException, ClassNotFoundException {
        FileInputStream fis = new FileInputStream(file);
        return loadKey(fis);
    }  
    
    /**
     * Fichier --> Paire de clef .
     * Permet d'obtenir une paire de clef à partir 
     * d'un fichier.
     * 
     * @param file Le fichier contenant la clef.
     * @return Une paire de clef de type KeyPair.
     * @throws IOException 
     * @throws ClassNotFoundException 
     */ 
    public KeyPair loadKeyPair(File file) throws IOException, ClassNotFoundException {
        FileInputStream fis = new FileInputStream(file);
        return loadKeyPair(fis);
    }  
    
    /**
     * Fichier --> Alias.
     * Permet d'obtenir un alias à partir 
     * d'un fichier.
     * 
     * @param file Le fichier contenant l'alias.
     * @return Un alias de type String.
     * @throws IOException 
     * @throws ClassNotFoundException 
     */ 
    public String loadAlias(File file) throws IOException, ClassNotFoundException {
        FileInputStream fis = new FileInputStream(file);
        return loadAlias(fis);
    }  
    
    /**
     * InputStream --> Clef.
     * Permet d'obtenir une clef à partir d'un InputStream.
     * 
     * @param is L'InputStream contenant la clef.
     * @return Une clef de type Key.
     * @throws IOException 
     * @throws ClassNotFoundException 
     */ 
    private Key loadKey(InputStream is) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(FILTER);
        // Saute l'alias
        ois.readObject();
        Key key = (Key)ois.readObject();
        ois.close();
        return key;
    }
    
    /**
     * InputStream --> Paire de clef.
     * Permet d'obtenir une paire de clef à partir 
     * d'un InputStream.
     * 
     * @param is L'InputStream contenant la clef.
     * @return Une paire de clef de type KeyPair.
     * @throws IOException 
     * @throws ClassNotFoundException 
     */ 
    private KeyPair loadKeyPair(InputStream is) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(FILTER);
        // Saute l'alias
        ois.readObject();
        KeyPair kp = (KeyPair)ois.readObject();
        ois.close();
        return kp;
    }
    
    /**
     * InputStream --> Alias.
     * Permet d'obtenir un alias à partir 
     * d'un InputStream.
     * 
     * @param is L'InputStream contenant l'alias.
     * @return Un alias de type String.
     * @throws IOException 
     * @throws ClassNotFoundException 
     */ 
    private String loadAlias(InputStream is) throws IOException, ClassNotFoundException {
        String alias = null;
        ObjectInputStream ois = new ObjectInputStream(is);
        ois.setObjectInputFilter(FILTER);
        alias = (String)ois.readObject();
        ois.close();
        return alias;
    }
        
}
