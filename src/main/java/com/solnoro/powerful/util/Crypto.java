/*
 * Two static helpers. digestHex hashes a string and returns the digest as lowercase hex. decrypt
 * Base64-decodes a ciphertext and decrypts it with a key built from a 16-character password.
 * Neither method throws: digestHex returns an empty string on failure, and decrypt prints the
 * error and returns null.
 */
package com.solnoro.powerful.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import nplus.n.p.NPStringFogPlus;

public class Crypto {
    public static String digestHex(String string) {
        String res = "";
        // Null or empty input returns an empty string without hashing.
        if (TextUtils.isEmpty(string)) return res;

        try {
            MessageDigest md = MessageDigest.getInstance(NPStringFogPlus.decode(new byte[]{}));
            byte[] digits = md.digest(string.getBytes());
            // Each byte widens to a signed int, so masking with 0xFF brings it back into 0 to 255.
            // For example, byte -1 becomes 255 and prints as ff, and one-digit values get the
            // decoded prefix inserted.
            for (int i : digits) {
                StringBuilder hex = new StringBuilder(Integer.toHexString(i & 0xFF));
                if (hex.length() == 1) hex.insert(0, NPStringFogPlus.decode(new byte[]{}));
                res = res + hex.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return res;
    }

    public static String decrypt(String text, String password){
        String result = null;
        try{
            // A null or wrong-length password only prints a message, and the method returns null.
            if(password == null)
                System.out.print(NPStringFogPlus.decode(new byte[]{}));
            else if(password.length() != 16)
                System.out.print(NPStringFogPlus.decode(new byte[]{}));
            else {
                byte[] raw = password.getBytes(NPStringFogPlus.decode(new byte[]{}));
                SecretKeySpec keySpec = new SecretKeySpec(raw, NPStringFogPlus.decode(new byte[]{}));
                Cipher cipher = Cipher.getInstance(NPStringFogPlus.decode(new byte[]{}));
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
                // Malformed Base64 throws here and is handled by the outer catch, while a failing
                // doFinal is caught by the inner one; both paths return null.
                byte[] buff = Base64.decode(text, Base64.DEFAULT);
                try {
                    byte[] decrypted = cipher.doFinal(buff);
                    result = new String(decrypted, NPStringFogPlus.decode(new byte[]{}));
                }catch (Exception ex){
                    System.out.println(ex.toString());
                }
            }
        }catch(Exception ex){
            System.out.println (ex.toString() );
        }
        return result;
    }

}
