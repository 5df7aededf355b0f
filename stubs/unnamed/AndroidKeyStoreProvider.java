/*
 * Generated pairs live in one static JVM map shared by every store, so keys persist across tests.
 * Signing never checks the user authentication the spec requests, unlike the device keystore,
 * which refuses to sign until the user authenticates.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;

import java.io.*;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;

/** Stand-in for the device's `AndroidKeyStore`: JDK keys by alias, no user authentication. */
public final class AndroidKeyStoreProvider extends Provider {

    static final Map<String, KeyPair> KEYS = new HashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1", "stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.EC", Generator.class.getName());
    }

    /** Makes a key pair under the spec's alias. */
    public static final class Generator extends KeyPairGeneratorSpi {
        KeyGenParameterSpec spec;

        public void initialize(int keysize, SecureRandom random) { throw new UnsupportedOperationException(); }
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) { spec = (KeyGenParameterSpec) params; }

        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(spec.getKeySize());
                KEYS.put(spec.getKeystoreAlias(), generator.generateKeyPair());
                return KEYS.get(spec.getKeystoreAlias());
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
        }
    }

    /** The kept keys, read-only; public ones as certificates. */
    public static final class Store extends KeyStoreSpi {
        public Key engineGetKey(String alias, char[] password) { return KEYS.containsKey(alias) ? KEYS.get(alias).getPrivate() : null; }
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Date engineGetCreationDate(String alias) { return null; }
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { }
        public void engineSetCertificateEntry(String alias, Certificate cert) { }
        /**
         * Deleting does nothing here, whereas the Android keystore removes the entry.
         */
        public void engineDeleteEntry(String alias) { }
        public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        public int engineSize() { return KEYS.size(); }
        public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        public void engineStore(OutputStream stream, char[] password) { }
        public void engineLoad(InputStream stream, char[] password) { }

        public Certificate engineGetCertificate(String alias) {
            PublicKey key = KEYS.containsKey(alias) ? KEYS.get(alias).getPublic() : null;
            return key == null ? null : new Certificate("X.509") {
                public PublicKey getPublicKey() { return key; }
                public byte[] getEncoded() { return key.getEncoded(); }
                public void verify(PublicKey signer) { throw new UnsupportedOperationException(); }
                public void verify(PublicKey signer, String provider) { throw new UnsupportedOperationException(); }
                public String toString() { return alias; }
            };
        }
    }
}
