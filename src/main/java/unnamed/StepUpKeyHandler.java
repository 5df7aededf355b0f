/*
 * Keeps one 256-bit EC signing key in the Android keystore under a fixed alias and serves two
 * calls. `publicKey` returns the encoded public half, creating the pair first if the alias is
 * empty. `sign` signs the `data` bytes with SHA256withECDSA. The key signs only within 30 seconds
 * of the user authenticating; outside that window signing fails as `not_authenticated`, and any
 * other failure is reported as `key_failed`.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

/** Serves `app.relate/step_up_key`: a signing key usable just after the user authenticated. */
public final class StepUpKeyHandler implements PlatformChannel.Handler {

    private static final String ALIAS = "step_up_key";

    public StepUpKeyHandler(Context context) {
    }

    @Override
    public void onMethodCall(ChannelCall call, ChannelResult result) {
        try {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            // A KeyStore must be loaded before any other use or its methods throw; null loads the
            // device store.
            store.load(null);
            if (call.method.equals("publicKey")) {
                // Both branches give the public key's X.509 encoding, so repeated calls return
                // equal bytes.
                result.success(store.containsAlias(ALIAS) ? store.getCertificate(ALIAS).getPublicKey().getEncoded() : generate());
            } else if (!call.method.equals("sign")) {
                result.notImplemented();
            } else if (!store.containsAlias(ALIAS)) {
                // sign never creates a key, so Dart has to call publicKey first.
                result.error("no_key", "No key yet", null);
            } else {
                Signature signature = Signature.getInstance("SHA256withECDSA");
                // Android keystore keys take no password, hence null.
                signature.initSign((PrivateKey) store.getKey(ALIAS, null));
                // A missing data argument (NullPointerException) or a non-byte[] one
                // (ClassCastException) lands in the general catch as key_failed.
                signature.update((byte[]) call.argument("data"));
                result.success(signature.sign());
            }
        } catch (UserNotAuthenticatedException e) {
            // This catch must stay above the general one, because Java rejects a subclass catch
            // placed after its superclass.
            result.error("not_authenticated", e.getMessage(), null);
        } catch (Exception e) {
            result.error("key_failed", e.getMessage(), null);
        }
    }

    private static byte[] generate() throws Exception {
        KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN)
                .setKeySize(256)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(true);
        // From API 30 the accepted credentials are named explicitly: device PIN, pattern or
        // password, or strong biometric. Older releases take only the 30-second window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            spec.setUserAuthenticationParameters(30, KeyProperties.AUTH_DEVICE_CREDENTIAL | KeyProperties.AUTH_BIOMETRIC_STRONG);
        } else {
            spec.setUserAuthenticationValidityDurationSeconds(30);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        generator.initialize(spec.build());
        // Only the public half is returned; the private key stays in the keystore under the alias.
        return generator.generateKeyPair().getPublic().getEncoded();
    }
}
