// Stand-in for the device's "AndroidKeyStore" security provider, which the Robolectric host lacks:
// a key store by that name, kept in memory for the process, so that the app's KeyStore calls run.
package device;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

public final class AndroidKeyStoreProvider extends Provider {

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the device key store");
        // Only the KeyStore service is registered; on a device this provider also supplies key
        // generators, so generating keys under this provider name fails here.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
    }

    /** Registers the provider once per process. */
    public static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    /** The store behind it: a PKCS12 key store that is never written anywhere. */
    public static final class Store extends KeyStoreSpi {
        private final KeyStore keys;

        public Store() throws Exception {
            // Each Store keeps its own entries, so a second KeyStore.getInstance call sees none of
            // the keys set through the first, while on a device every instance shares one lasting
            // store.
            keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            try {
                return keys.getKey(alias, password);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            try {
                return keys.getCertificateChain(alias);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            try {
                return keys.getCertificate(alias);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            try {
                return keys.getCreationDate(alias);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws java.security.KeyStoreException {
            keys.setKeyEntry(alias, key, password, chain);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws java.security.KeyStoreException {
            // Raw key bytes are stored here, while the device store refuses this call with
            // KeyStoreException.
            keys.setKeyEntry(alias, key, chain);
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws java.security.KeyStoreException {
            keys.setCertificateEntry(alias, cert);
        }

        @Override
        public void engineDeleteEntry(String alias) throws java.security.KeyStoreException {
            keys.deleteEntry(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            try {
                return keys.aliases();
            } catch (Exception e) {
                return java.util.Collections.emptyEnumeration();
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            try {
                return keys.containsAlias(alias);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public int engineSize() {
            try {
                return keys.size();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            try {
                return keys.isKeyEntry(alias);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            try {
                return keys.isCertificateEntry(alias);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            try {
                return keys.getCertificateAlias(cert);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the device key store is not written to streams");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("the device key store loads from nowhere but itself");
            }
        }
    }
}
