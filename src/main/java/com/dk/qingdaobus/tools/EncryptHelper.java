package com.dk.qingdaobus.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The scheme shared with the server.
 * EncryptCodeString: AES/ECB/PKCS5Padding over the UTF-8 bytes of the value, keyed with the UTF-8
 * bytes of KEY (16 bytes, AES-128), then Base64 (standard alphabet, padded, no line breaks).
 * DeencryptCodeString is its reverse, and gives null for a value that is not such a form.
 * SignUp(appKey, data): MD5 over the UTF-8 bytes of data + appKey, as 32 upper-case hex digits
 * (a null appKey counts as "null"). Every request sends timeStamp (yyyyMMddHHmmss), Random (100 to
 * 999) and SignKey = SignUp(appKey, timeStamp + Random), appKey being the manifest's
 * hisensoft.appkey meta-data.
 */
public class EncryptHelper {

    private static final String KEY = "QingdaoBus@Key16";

    public static String EncryptCodeString(String s) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null for a value that is not the encrypted form of a text.
     */
    public static String DeencryptCodeString(String s) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(s, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public static String SignUp(String appKey, String data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((data + appKey).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
