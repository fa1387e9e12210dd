package com.privevel.textcandy.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.privevel.textcandy.Secrets;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's public key. Only the native library behind
 * Secrets.getBase64HashKey holds that key; without the library there is no key, and every
 * purchase is refused.
 */
public final class PurchaseVerifier {
    public static final PurchaseVerifier INSTANCE = new PurchaseVerifier();

    private PurchaseVerifier() {
    }

    /**
     * @return true only if signature is the Base64 SHA1withRSA signature of signedData under the
     * app's public key.
     */
    public final boolean verifyPurchase(String packageName, String signedData, String signature) {
        String base64PublicKey;
        try {
            base64PublicKey = new Secrets().getBase64HashKey(packageName);
        } catch (LinkageError e) {
            // The native library (or its method) is missing: no key, so nothing passes.
            return false;
        }
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
