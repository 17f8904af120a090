/*
 * Signs content with SHA1withRSA using a Base64 PKCS#8 RSA private key and returns lowercase hex.
 * When any step throws, for example on a malformed key, it logs and returns null.
 */
package com.rensara.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs the sorted request string with SHA1withRSA and returns the signature as lowercase hex.
 */
public class EGRSASignature {

    public static String sign(String content, String key) {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : signature.sign()) {
                // Masking with 0xff stops negative bytes from sign-extending, so -1 prints as ff.
                // Each byte gives two characters, so a 2048-bit key gives 512.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            EGUtil.log("EGRSASignature", "sign failed " + e);
            return null;
        }
    }
}
