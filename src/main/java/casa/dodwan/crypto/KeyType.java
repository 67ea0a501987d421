package casa.dodwan.crypto;

/**
 * The kinds of keys a keystore entry can hold.
 */
public enum KeyType {
    UNKNOWN, SECRET_KEY, KEY_PAIR, PUBLIC_KEY
}
