/*
 * Encrypts strings with an RSA public key and returns the result as Base64 text. The key is either
 * the one held in RSA_PUB_KEY or one passed in as Base64 X.509 data. Any failure is logged and
 * turns into null.
 */
package com.dallatro.sdk.core.compress;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    private static final String RSA_PUB_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJsrkvUo4VvpC8UAgA132CFP+vz0qVDS75WuTOZEsQ1P5wi2gIKc/BZYzGwcTMdh9PzWQH6fcUBmw8RVDTYC700CAwEAAQ==";

    public static String encrypt(String data){
        return encryptWithKey(data, RSA_PUB_KEY);
    }

    public static String encryptWithKey(String data,String key){
        try {

            PublicKey pk = parsePublicKey(key);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            cipher.init(Cipher.ENCRYPT_MODE, pk);

            // PKCS#1 padding encrypts a single block, so input longer than the modulus length in
            // bytes minus 11 makes doFinal throw and the method return null; getBytes uses the
            // platform's default charset.
            byte[] buff = cipher.doFinal(data.getBytes());

            return new String(Base64.encode(buff,Base64.NO_WRAP),"UTF-8");
        }catch (Exception e){
            ErrorLogger.logException(e);
        }

        return null;
    }

    public static PublicKey parsePublicKey(String key){
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(key.getBytes(),Base64.NO_WRAP));
            KeyFactory factory = KeyFactory.getInstance("RSA");

            return factory.generatePublic(spec);
        }catch (Exception e){
            ErrorLogger.logException(e);
        }

        return null;
    }
}
