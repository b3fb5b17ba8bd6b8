package com.ixlara.book.utils;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 16-byte key given as Base64. Ciphertext travels as Base64 ASCII
 * without line breaks (Ydx chapter text, the credits report).
 */
public class Encryptor {
    private static final String KTransformation = "AES/ECB/PKCS5Padding";

    public static Key decodeKey(String aBase64Key) {
        return new SecretKeySpec(Base64.decode(aBase64Key, Base64.NO_WRAP), "AES");
    }

    /** Returns the ciphertext as Base64 ASCII bytes. */
    public static byte[] encrypt(byte[] aPlain, Key aKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(KTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, aKey);
        return Base64.encode(cipher.doFinal(aPlain), Base64.NO_WRAP);
    }

    /** Takes Base64 ASCII bytes and returns the plain bytes. */
    public static byte[] decrypt(byte[] aBase64Ascii, Key aKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(KTransformation);
        cipher.init(Cipher.DECRYPT_MODE, aKey);
        return cipher.doFinal(Base64.decode(aBase64Ascii, Base64.NO_WRAP));
    }
}
