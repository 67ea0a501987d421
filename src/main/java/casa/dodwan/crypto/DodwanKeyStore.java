package casa.dodwan.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.SecretKey;

import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/**
 * Cette classe permet de gérer l'intéraction entre votre code client et
 * un fichier au format JCEKS. Ce fichier présente la propriété unique de
 * pouvoir contenir aussi bien des clefs secrètes que des paires de clef.
 * 
 */
public class DodwanKeyStore {

    /** Mot de passe permettant d'accéder à l'intégralité du keystore */
    private String password;

    /** Nom du fichier JCEKS */
    private String ksname;

    /** Distinguished name permettant de créer un certificat */
    private String dn;

    /** Chemin menant au dossier contenant le fichier */
    private File path;

    /**
     * Constructeur.
     * 
     * @param path Chemin menant au dossier contenant le fichier.
     * @param ksname Nom du fichier JCEKS.
     * @param password Mot de passe permettant d'accéder à
     * l'intégralité du keystore.
     * @param dn Distinguished name permettant de créer un certificat.
     */
    public DodwanKeyStore(File path, String ksname, String password, String dn) {
        this.path = path;
        this.ksname = ksname;
        this.password = password;
        this.dn = dn;
    }

    /**
     * Ajoute une clef secrète au keystore associée à 
     * un alias prédéterminé. Si déjà une clef correspondant
     * à l'alias, celle-ci est écrasée.
     * 
     * @param alias Un alias pour identifier la clef.
     * @param sk Une clef secrète à ajouter au
     * keystore.
     * @throws IOException 
     * @throws GeneralSecurityException 
     */
    public void setSecretKey(String alias, SecretKey sk) 
        throws IOException, GeneralSecurityException 
    {
        KeyStore ks = loadKeyStore();
        ks.setKeyEntry(alias, sk, password.toCharArray(), null);
        saveKeyStore(ks);
    }

    /**
     * Ajoute une paire de clef au keystore associée 
     * à un alias prédéterminé. Si déjà une KeyPair correspondant
     * à l'alias est déjà présente, cette dernière est écrasée.
     * 
     * @param alias Un alias pour identifier la clef de type KeyPair.
     * @param kp Une paire de clef à ajouter au keystore.
     * @throws IOException 
     * @throws GeneralSecurityException 
     */
    public void setKeyPair(String alias, KeyPair kp) 
        throws IOException, GeneralSecurityException 
    {
        KeyStore ks = loadKeyStore();
        PrivateKey pk = kp.getPrivate();
        X509Certificate cert = generateCertificate(kp, 365, "SHA1withRSA");
        Certificate[] chain = {cert};
        ks.setKeyEntry(alias, pk, this.password.toCharArray(), chain);
        saveKeyStore(ks);
    }
    
    /**
     * PAS DE CERTIFICAT !
     * Ajoute une clef publique au keystore associée 
     * à un alias prédéterminé. Si déjà une clef correspondant
     * à l'alias est déjà présente, cette dernière est écrasée.
     * 
     * @param alias Un alias pour identifier la clef de type PublicKey.
     * @param pubk Une clef publique à ajouter au keystore.
     * @throws IOException 
     * @throws GeneralSecurityException 
     */
    public void setPublicKey(String alias, PublicKey pubk) 
        throws IOException, GeneralSecurityException 
    {
        KeyStore ks = loadKeyStore();
        ks.setKeyEntry(alias, pubk, this.password.toCharArray(), null);
        saveKeyStore(ks);
    }

    /**
     * Supprime la clef identifiée par l'alias passé
     * en paramètre.
     * 
     * @param alias Alias de la clef à supprimer.
     * @return true si la suppression s'est déroulée avec succès,
     * false autrement (typiquement si l'alias passé en paramètre ne
     * correspond à aucune clef référencée).
     * @throws GeneralSecurityException 
     * @throws IOException 
     */
    public boolean removeAlias(String alias) 
        throws GeneralSecurityException, IOException 
    {
        boolean rep = false;
        KeyStore ks = loadKeyStore();
        if (ks.containsAlias(alias)) {
            ks.deleteEntry(alias);
            saveKeyStore(ks);
            rep = true;
        }
        return rep;
    }

    /**
     * Teste l'existence d'une clef associée à 
     * l'alias passé en paramètre.
     * 
     * @param alias L'alias.
     * @return true si une clef associée à l'alias passé
     * en paramètre est effectivement présente au sein
     * du keystore, false autrement.
     * @throws GeneralSecurityException 
     */
    public boolean contains(String alias) 
        throws GeneralSecurityException 
    {
        KeyStore ks = loadKeyStore();
        return ks.containsAlias(alias);
    }

    /**
     * Récupère une clef secrète au sein
     * du keystore.
     * 
     * @param alias Alias permettant d'identifier la clef.
     * @return Une clef secrète correspondant à l'alias
     * passé en paramètre, null si aucune clef ne correspond.
     * @throws GeneralSecurityException 
     */
    public SecretKey getSecretKey(String alias) 
        throws GeneralSecurityException 
    {
        SecretKey sk = null;
        Key key = getKey(alias);
        if (key instanceof SecretKey) {
            sk = (SecretKey)key;
        }
        return sk;
    }    

    /**
     * Récupère une paire de clef au sein du
     * keystore.
     *
     * @param alias Alias permettant d'identifier la paire.
     * @return Une paire de clef correspondant à l'alias
     * passé en paramètre, null si aucune clef ne correspond.
     * @throws GeneralSecurityException 
     */
    public KeyPair getKeyPair(String alias) 
        throws GeneralSecurityException
    {
        KeyPair kp = null;
        PrivateKey privk = getPrivateKey(alias);
        if (privk != null) {
            Certificate cert = getCertificate(alias);
            if (cert != null) {
                PublicKey pubk = cert.getPublicKey();
                kp = new KeyPair(pubk, privk);
            }
        }
        return kp;
    }    

    /**
     * PAS DE CERTIFICAT !
     * Récupère une clef publique au sein du
     * keystore ou récupère la clef publique à 
     * partir du certificat accompagnant la paire 
     * de clef.
     * 
     * @param alias Alias permettant d'identifier 
     * la clef publique ou la paire de clef.
     * @return Une clef publique correspondant à l'alias
     * passé en paramètre, null si aucune clef ne correspond.
     * @throws GeneralSecurityException 
     */
    public PublicKey getPublicKey(String alias) 
        throws GeneralSecurityException
    {
        PublicKey pubk = null;
        Key key = getKey(alias);
        if (key instanceof PublicKey) {
            pubk = (PublicKey)key;
        }
        else if (key instanceof PrivateKey) {
            Certificate cert = getCertificate(alias);
            if (cert != null) {
                pubk = cert.getPublicKey();
            }            
        }
        return pubk;
    }  

    /**
     * Récupère une clef privée au sein du
     * keystore.
     * 
     * @param alias Alias permettant d'identifier la clef.
     * @return Une clef privée correspondant à l'alias
     * passé en paramètre, null si aucune clef ne correspond.
     * @throws GeneralSecurityException 
     */
    public PrivateKey getPrivateKey(String alias) 
        throws GeneralSecurityException
    {
        PrivateKey privk = null;
        Key key = getKey(alias);
        if (key instanceof PrivateKey) {
            privk = (PrivateKey)key;
        }
        return privk;
    }  
    
    /**
     * Détermine si la clef identifiée par
     * l'alias est une clef secrète, une
     * paire de clef ou une clef publique ou 
     * UNKNOWN s'il ne s'agit d'aucun des 
     * types précédents.
     * 
     * @param alias Alias permettant d'identifier la clef.
     * @return SECRET_KEY si la clef identifée par l'alias est
     * une clef secrète, PUBLIC_KEY si une clef 
     * publique, KEY_PAIR si une paire de 
     * clef ou UNKNOWN s'il ne s'agit d'aucun des 
     * types précédents.
     * @throws GeneralSecurityException 
     */
    public KeyType getType(String alias) 
        throws GeneralSecurityException 
    {
        KeyType type = KeyType.UNKNOWN;
        Key key = getKey(alias);
        if (key != null) {
            if (key instanceof SecretKey) {
                type = KeyType.SECRET_KEY;
            }
            else if (key instanceof PrivateKey) {
                type = KeyType.KEY_PAIR;
            }
            else if (key instanceof PublicKey) {
                type = KeyType.PUBLIC_KEY;
            }
        }
        return type;
    }

    /**
     * Récupère une clef au sein du
     * keystore.
     * 
     * @param alias Alias permettant d'identifier la clef.
     * @return La clef correspondant à l'alias
     * passé en paramètre, null si aucune clef ne correspond.
     * @throws GeneralSecurityException 
     */
    private Key getKey(String alias) throws GeneralSecurityException {
        KeyStore ks = loadKeyStore();
        Key key = ks.getKey(alias, password.toCharArray());
        return key;
    }

    /**
     * Récupère l'ensemble des alias présents 
     * au sein du keystore.
     * 
     * @return La liste de String correspondant aux
     * alias du keystore.
     * @throws GeneralSecurityException 
     */
    public List<String> aliases() throws GeneralSecurityException {
        List<String> aliases = new ArrayList<String>();
        KeyStore ks = loadKeyStore();
        Enumeration<String> e = ks.aliases();
        while (e.hasMoreElements()) {
            aliases.add(e.nextElement());
        }
        return aliases;
    }
    
    /**
     * Renvoi une description du contenu du
     * keystore.
     * 
     * @return Une liste des clefs indéxées par le
     * keystore sur séparées par des '\n'. Pour chaque
     * clef, elle est associée à son type entre paranthèse.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        try {
            for (String alias : aliases()) {
                buffer.append(alias + "(" + getType(alias) + ")" + "\n");
            }
        }
        catch(GeneralSecurityException e) {
            return e.getMessage();
        }
        return buffer.toString();
    }
   
    /**
     * Génère un certificat auto-signé associé à une
     * paire de clef.
     *  
     * @param pair Une instance de KeyPair.
     * @param days Nombres de jours pendant lesquels
     * le certificat est valide.
     * @param algorithm Algorithme à utiliser pour la
     * signature.
     * @return Une instance de X509Certificate.
     * @throws IOException 
     * @throws GeneralSecurityException 
     */
    private X509Certificate generateCertificate(
        KeyPair pair, int days, String algorithm
    ) throws IOException, GeneralSecurityException
    {
        PrivateKey privkey = pair.getPrivate();
        X509CertInfo info = new X509CertInfo();
        Date from = new Date();
        Date to = new Date(from.getTime() + days * 86400000l);
        CertificateValidity interval = new CertificateValidity(from, to);
        BigInteger sn = new BigInteger(64, new SecureRandom());
        X500Name owner = new X500Name(dn);

        info.set(X509CertInfo.VALIDITY, interval);
        info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(sn));
        info.set(X509CertInfo.SUBJECT, owner);
        info.set(X509CertInfo.ISSUER, owner);
        info.set(X509CertInfo.KEY, new CertificateX509Key(pair.getPublic()));
        info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
        AlgorithmId algo = AlgorithmId.get("MD5withRSA");
        info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(algo));

        // Signe le certificat
        X509CertImpl cert = new X509CertImpl(info);
        cert.sign(privkey, algorithm);

        // Ré-applique l'algorithme de signation
        algo = (AlgorithmId)cert.get(X509CertImpl.SIG_ALG);
        info.set(CertificateAlgorithmId.NAME + "." + CertificateAlgorithmId.ALGORITHM, algo);
        cert = new X509CertImpl(info);
        cert.sign(privkey, algorithm);
        return cert;
    }

    /**
     * Permet de récupérer un laissé-passer à partir 
     * du keystore. Le certificat est associé à la
     * clef privée.
     * 
     * @param alias Alias de la clef privée associée au certificat.
     * @return Une instance de certificat.
     * @throws GeneralSecurityException 
     */
    private Certificate getCertificate(String alias) throws GeneralSecurityException {
        KeyStore ks = loadKeyStore();
        Certificate cert = ks.getCertificate(alias);
        return cert;
    }
       
    /**
     * @return Une instance de KeyStore de type JCEKS à partir du
     * fichier JCEKS, ou un keystore vide si le fichier n'existe pas.
     * @throws GeneralSecurityException Si le fichier existe mais ne peut être lu.
     */
    private KeyStore loadKeyStore() throws GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("JCEKS");
        File file = new File(this.path, this.ksname);
        try {
            FileInputStream fis = new FileInputStream(file);
            ks.load(fis, this.password.toCharArray());     
            fis.close();
        } catch (IOException e) {            
            if (file.exists()) throw new KeyStoreException(e.getMessage(), e);
            System.err.println("Cannot find keystore at " + file.getPath());
            try {
                ks.load(null);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return ks;
    }
    
    /**
     * Sauvegarde le KeyStore dans le fichier JCEKS.
     *
     * @param ks Une instance de KeyStore.
     * @throws IOException 
     * @throws GeneralSecurityException 
     */
    private void saveKeyStore(KeyStore ks) 
            throws IOException, GeneralSecurityException 
    {        
        FileOutputStream fos = new FileOutputStream(new File(this.path, this.ksname));
        ks.store(fos, this.password.toCharArray());
        fos.close();
    }   
   
}
