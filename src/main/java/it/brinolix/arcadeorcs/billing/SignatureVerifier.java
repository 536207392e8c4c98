package it.brinolix.arcadeorcs.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Static helpers that check a purchase's signed JSON against an RSA public key.
 */
public class SignatureVerifier {

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IOException if the key specification is invalid
     */
    public static PublicKey decodePublicKey(String encodedPublicKey)
            throws IOException {
        try {
            // Malformed Base64 raises IllegalArgumentException, which is not caught here and not
            // turned into IOException.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key bytes must be an X.509 SubjectPublicKeyInfo encoding.
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }


    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param publicKey         the public key
     * @param signedData        signed data
     * @param base64Signature   base64 signature of the signed data
     * @return whether the data was verified.
     */
    public static boolean verify(PublicKey publicKey, String signedData,
                                 String base64Signature) {
        byte[] signature;
        try {
            // A malformed signature string makes verification fail instead of throwing.
            signature = Base64.decode(base64Signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());
            if (!sig.verify(signature)) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            // A bad key or a bad signature format counts as not verified.
            return false;
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     *
     * @param base64Key Base64-encoded public key
     * @param signedData signed data of purchase
     * @param signature base64 signature
     * @throws IOException if the key specification is invalid
     */
    public static boolean verifyPurchase(String base64Key,
                                         String signedData, String signature) throws IOException {
        // TextUtils.isEmpty is true for null as well as "", so any missing argument fails before
        // the key is decoded.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64Key)
                || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = decodePublicKey(base64Key);
        return verify(key, signedData, signature);
    }
}
