/*
 * Produces a Base64 RSA signature over text, using this package's Base64 class both to decode the
 * private key and to encode the signature bytes.
 */
package com.welbevo.smart.pay.util;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

    /** SHA1withRSA signature of the UTF-8 content with a Base64 PKCS#8 key, Base64-encoded; null on failure. */
    public static String sign(String content, String privateKey) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey))));
            signature.update(content.getBytes("UTF-8"));
            return Base64.encode(signature.sign());
        } catch (Exception e) {
            // Any failure, from a malformed key to a missing algorithm, is only printed, so
            // callers must check for null.
            e.printStackTrace();
            return null;
        }
    }
}
