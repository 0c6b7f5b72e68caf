// Host-side stand-in for the phone's "AndroidKeyStore" security provider (the real one needs the
// phone's keystore service): a KeyStore "AndroidKeyStore" kept in memory for the process and an
// "RSA" KeyPairGenerator that takes the app's android.security.KeyPairGeneratorSpec. Installed from
// the JVM's java.security properties, never from the app's code.
package hostkeystore;

import java.security.Provider;

public class AndroidKeyStoreProvider extends Provider {

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Host stand-in for the AndroidKeyStore provider");
        put("KeyStore.AndroidKeyStore", AndroidKeyStoreSpi.class.getName());
        put("KeyPairGenerator.RSA", AndroidKeyPairGeneratorSpi.class.getName());
    }
}
