/*
 * Decrypts a string made of a Base64 ciphertext and a Base64 IV joined by a separator. The key,
 * separator, charset, algorithm and cipher transformation are all taken from StringPool by index.
 * Any failure is logged and entry 47 is returned in place of plaintext.
 */
package com.fenrelor.snapdownloader.app.utils;

import android.util.Base64;
import android.util.Log;

import lib.strings.pool.StringPool;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor {

    private static final String poolEntry48 = StringPool.get(48);
    private static final String poolEntry49 = StringPool.get(49);
    private static final String poolEntry50 = StringPool.get(50);
    private static final String poolEntry51 = StringPool.get(51);
    private static final String poolEntry52 = StringPool.get(52);

    public static String decrypt(String data) {
        String cipherKey = StringPool.get(34);
        return decryptWithKey(cipherKey, data);
    }

    private static String decryptWithKey(String key, String encryptedData) {
        String decryptedData = StringPool.get(47);
        try {

            // The ciphertext must come before the separator and the IV after it. With no
            // separator, strs[1] throws and the fallback value is returned.
            String[] strs = encryptedData.split(StringPool.get(43));
            String iv = strs[1];
            String cipherMessage = strs[0];
            IvParameterSpec s = new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT));
            // The key bytes are the string's bytes in the charset from entry 44, used without any
            // derivation step, so their length must suit the algorithm.
            SecretKeySpec k = new SecretKeySpec(key.getBytes(StringPool.get(44)), StringPool.get(45));
            Cipher cipher = Cipher.getInstance(StringPool.get(46));
            cipher.init(Cipher.DECRYPT_MODE, k, s);
            byte[] data = Base64.decode(cipherMessage, Base64.DEFAULT);
            byte[] dataDecrypted = cipher.doFinal(data);
            // The plaintext bytes are turned into text with the platform default charset.
            decryptedData = new String(dataDecrypted);
        } catch (Exception e) {
            // The full encrypted input is written to the log as the message.
            Log.e("Logcat >>> ", encryptedData, e);
        }

        return decryptedData;
    }
}
