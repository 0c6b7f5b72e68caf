// Host-side stand-in for the phone's AndroidKeyStore "RSA" KeyPairGenerator: reads alias and key
// size from the app's android.security.KeyPairGeneratorSpec by reflection (that class comes from
// another class loader under Robolectric), makes the pair with the JDK's RSA generator and stores it
// in the stand-in key store under the alias.
package hostkeystore;

import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class AndroidKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

    private String alias;
    private int keySize = 2048;
    private SecureRandom random;

    @Override
    public void initialize(int keysize, SecureRandom random) {
        throw new IllegalStateException("initialize with a KeyPairGeneratorSpec naming the alias");
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        Object name = call(params, "getKeystoreAlias");
        if (name == null) {
            name = call(params, "getAlias");
        }
        if (name == null) {
            throw new InvalidAlgorithmParameterException("spec names no alias: " + params);
        }
        alias = name.toString();
        Object size = call(params, "getKeySize");
        if (size instanceof Integer && (Integer) size > 0) {
            keySize = (Integer) size;
        }
        this.random = random;
    }

    @Override
    public KeyPair generateKeyPair() {
        if (alias == null) {
            throw new IllegalStateException("not initialized");
        }
        try {
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            if (random != null) {
                rsa.initialize(keySize, random);
            } else {
                rsa.initialize(keySize);
            }
            // The JDK pair's private key is exportable, with getEncoded giving its bytes, while
            // AndroidKeyStore private keys stay inside the keystore and expose no encoding.
            KeyPair pair = rsa.generateKeyPair();
            // The chain holds a PublicKeyCertificate, not the self-signed X.509 certificate that
            // AndroidKeyStore makes.
            AndroidKeyStoreSpi.store(alias, pair.getPrivate(), new PublicKeyCertificate(pair.getPublic()));
            return pair;
        } catch (NoSuchAlgorithmException | java.security.NoSuchProviderException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Object target, String method) {
        if (target == null) {
            return null;
        }
        try {
            Method m = target.getClass().getMethod(method);
            return m.invoke(target);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
