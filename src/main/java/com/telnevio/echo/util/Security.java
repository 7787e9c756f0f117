/*
 * Checks store signatures with one static, stateless method. verifyPurchase rejects empty inputs,
 * decodes the base64 X.509 key into an RSA public key, decodes the base64 signature, and verifies
 * it over the bytes of the signed JSON with SHA1withRSA. Every failure is logged under TAG and
 * returned as false rather than thrown, so callers only need to test the boolean.
 */
package com.telnevio.echo.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: the signature is an RSA SHA1 signature of
 * the purchase JSON, checked with the app's base64 encoded X.509 public key.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Returns true only when the key can be read and the signature matches the data. A key that
     * is not a base64 encoded public key fails every check.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // All three inputs are required: a null or empty one returns false before any decoding is
        // attempted.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            byte[] encodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // X509EncodedKeySpec expects DER-encoded SubjectPublicKeyInfo bytes, which is why the
            // base64 text is decoded first; bytes of another shape raise InvalidKeySpecException.
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(encodedKey));
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            // The signature covers exactly these bytes, so the JSON must be passed in as it was
            // received; any change to its text makes verify return false.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (IllegalArgumentException e) {
            // Base64 could not decode the key or the signature.
            Log.e(TAG, "Base64 decoding failed.");
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        }
        // Reached only through one of the catch blocks above, so every exception ends as a failed
        // check.
        return false;
    }
}
