package app.core;

import android.text.TextUtils;
import android.util.Base64;

import com.cylenex.drivesync.R;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that Play signed a purchase, with the app's licence key from Play Console (the string
 * billing_public_key, Base64 X.509). Without a key no purchase passes.
 */
public final class PurchaseVerifier {
    /** The Base64 public key; read from the resources when first needed. */
    public static String publicKey;

    private PurchaseVerifier() {
    }

    public static boolean verify(String signedData, String signature) throws IOException {
        // Read from the resources once, then cached for the rest of the process.
        if (publicKey == null) {
            publicKey = AppContext.context.getString(R.string.billing_public_key);
        }
        // Any missing piece returns false before the key is parsed.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            Logger.warn("Purchase verification failed: missing data");
            return false;
        }
        PublicKey key;
        try {
            // A key that won't parse throws IOException, while a bad signature or signature
            // encoding only returns false.
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("Invalid key specification: " + e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes uses the default charset, which is UTF-8 on Android.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.warn("Purchase signature can't be checked: {}", e);
            return false;
        }
    }
}
