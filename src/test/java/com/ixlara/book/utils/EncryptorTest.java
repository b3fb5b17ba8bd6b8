package com.ixlara.book.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Key;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {
    @Test
    public void chapterTextRoundTripsThroughBase64Ciphertext() throws Exception {
        Key key = Encryptor.decodeKey("MDEyMzQ1Njc4OWFiY2RlZg==");
        String text = "第一章 山雨欲来\n\u3000\u3000天色将晚，城门外已无行人。";
        String cipher = new String(Encryptor.encrypt(text.getBytes("UTF-8"), key), "UTF-8");
        // Spliced unescaped into JSON by StatisticsReport: plain Base64, no line breaks.
        assertTrue(cipher.matches("[A-Za-z0-9+/]+=*"));
        // YdxBookstore reads the JSON string back as ISO-8859-1 bytes.
        assertEquals(text, new String(Encryptor.decrypt(cipher.getBytes("ISO-8859-1"), key), "UTF-8"));
    }
}
