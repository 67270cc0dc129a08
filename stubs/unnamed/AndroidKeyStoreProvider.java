// Stand-in for the device's AndroidKeyStore (Robolectric has none): a security provider named
// "AndroidKeyStore" with a KeyStore of secret keys held in memory and an AES KeyGenerator that takes
// a KeyGenParameterSpec and stores the key under its alias. Tests register it with
// Security.addProvider, as the device has it.
package unnamed;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
  // The keystore's entries, shared by the KeyStore and the KeyGenerator as on the device.
  public static final ConcurrentHashMap<String, Key> entries = new ConcurrentHashMap<>();

  public AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "Stand-in for the device's AndroidKeyStore");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", AesGenerator.class.getName());
  }

  public static final class Store extends KeyStoreSpi {
    @Override public void engineLoad(InputStream stream, char[] password) {}
    @Override public boolean engineContainsAlias(String alias) { return entries.containsKey(alias); }
    @Override public Key engineGetKey(String alias, char[] password) { return entries.get(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(entries.keySet()); }
    @Override public int engineSize() { return entries.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return entries.containsKey(alias); }
    /**
     * Deleting an entry throws here, while the device's AndroidKeyStore removes the entry.
     */
    @Override public void engineDeleteEntry(String alias) { throw new UnsupportedOperationException(); }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetCertificateEntry(String alias, Certificate certificate) { throw new UnsupportedOperationException(); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public String engineGetCertificateAlias(Certificate certificate) { return null; }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public Date engineGetCreationDate(String alias) { return null; }
    @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
  }

  public static final class AesGenerator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;
    private SecureRandom random = new SecureRandom();

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
      // A spec of another type fails here with ClassCastException, where the device's generator
      // throws InvalidAlgorithmParameterException.
      spec = (KeyGenParameterSpec) params;
      if (random != null) {
        this.random = random;
      }
    }

    @Override
    protected void engineInit(SecureRandom random) {
      throw new UnsupportedOperationException("KeyGenParameterSpec erforderlich");
    }

    @Override
    protected void engineInit(int keySize, SecureRandom random) {
      throw new UnsupportedOperationException("KeyGenParameterSpec erforderlich");
    }

    @Override
    protected SecretKey engineGenerateKey() {
      // KeyGenParameterSpec answers -1 when no size was set; the keystore's default is 256.
      byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
      random.nextBytes(bytes);
      // The key's bytes stay readable through getEncoded, unlike a device keystore key, whose
      // getEncoded gives null; the spec's purposes and block modes are not enforced either.
      SecretKey key = new SecretKeySpec(bytes, "AES");
      entries.put(spec.getKeystoreAlias(), key);
      return key;
    }
  }
}
