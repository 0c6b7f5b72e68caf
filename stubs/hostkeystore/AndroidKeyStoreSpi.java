// Host-side stand-in for the phone's AndroidKeyStore KeyStore: key entries live in a static map for
// the lifetime of the JVM process; nothing is written to disk.
package hostkeystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidKeyStoreSpi extends KeyStoreSpi {

    /**
     * Entries are shared by every KeyStore instance in the process and vanish when it ends,
     * whereas AndroidKeyStore keeps keys across app restarts.
     */
    static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES = new ConcurrentHashMap<>();
    static final Map<String, Date> CREATED = new ConcurrentHashMap<>();

    static void store(String alias, PrivateKey privateKey, Certificate certificate) {
        ENTRIES.put(alias, new KeyStore.PrivateKeyEntry(privateKey, new Certificate[]{certificate}));
        CREATED.put(alias, new Date());
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
        // the entries are already in memory
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter param) {
        // the entries are already in memory
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        // the entries stay in memory
    }

    @Override
    public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
        return ENTRIES.get(alias);
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
        KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
        return entry == null ? null : entry.getPrivateKey();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
        return entry == null ? null : entry.getCertificateChain();
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
        return entry == null ? null : entry.getCertificate();
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        return CREATED.get(alias);
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
            throws KeyStoreException {
        throw new KeyStoreException("keys are made with the AndroidKeyStore KeyPairGenerator");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
            throws KeyStoreException {
        throw new KeyStoreException("keys are made with the AndroidKeyStore KeyPairGenerator");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        // Trusted certificate entries, which AndroidKeyStore can hold, are refused, and
        // engineIsCertificateEntry always answers false.
        throw new KeyStoreException("certificate entries are not kept");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        ENTRIES.remove(alias);
        CREATED.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(ENTRIES.keySet());
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return ENTRIES.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return ENTRIES.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return ENTRIES.containsKey(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, KeyStore.PrivateKeyEntry> e : ENTRIES.entrySet()) {
            if (e.getValue().getCertificate().equals(cert)) {
                return e.getKey();
            }
        }
        return null;
    }
}
