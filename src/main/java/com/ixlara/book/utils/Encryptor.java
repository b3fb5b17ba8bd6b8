package com.ixlara.book.utils;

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
        return new SecretKeySpec(java.util.Base64.getDecoder().decode(aBase64Key), "AES");
    }

    /** Returns the ciphertext as Base64 ASCII bytes. */
    public static byte[] encrypt(byte[] aPlain, Key aKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(KTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, aKey);
        return java.util.Base64.getEncoder().encode(cipher.doFinal(aPlain));
    }

    /** Takes Base64 ASCII bytes and returns the plain bytes. */
    public static byte[] decrypt(byte[] aBase64Ascii, Key aKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(KTransformation);
        cipher.init(Cipher.DECRYPT_MODE, aKey);
        return cipher.doFinal(java.util.Base64.getDecoder().decode(aBase64Ascii));
    }
}
