// Host-side stand-in for the self-signed certificate the phone's key store makes for a new key
// pair: it only carries the public key; it has no signature to check.
package hostkeystore;

import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;

public class PublicKeyCertificate extends Certificate {

    private final PublicKey publicKey;

    public PublicKeyCertificate(PublicKey publicKey) {
        super("HostKeyStore");
        this.publicKey = publicKey;
    }

    @Override
    public byte[] getEncoded() {
        return publicKey.getEncoded();
    }

    @Override
    public void verify(PublicKey key) throws SignatureException {
        throw new SignatureException("stand-in certificate holds no signature");
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws SignatureException {
        throw new SignatureException("stand-in certificate holds no signature");
    }

    @Override
    public String toString() {
        return "PublicKeyCertificate[" + publicKey.getAlgorithm() + "]";
    }

    @Override
    public PublicKey getPublicKey() {
        return publicKey;
    }
}
