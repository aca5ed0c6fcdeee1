/*
 * Encrypts and decrypts text with DES in ECB mode with PKCS5 padding, using a fixed key constant.
 * Each call builds a fresh Cipher, so nothing is shared between threads. encrypt turns UTF-8 bytes
 * into Base64 text, and decrypt reverses that exact chain.
 */
package com.ixvebex.fyt.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密解密：请求参数加密为Base64文本，返回结果由Base64文本解密
 */
public class DesUtils {
    private static final String KEY = "fyt@2015";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private static Cipher getCipher(int mode) throws Exception {
        // DESKeySpec reads the first 8 bytes of the key bytes as the DES key.
        DESKeySpec spec = new DESKeySpec(KEY.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher;
    }

    public static String encrypt(String str) throws Exception {
        // PKCS5 pads to whole 8-byte blocks: a 5-byte input gives one block (12 Base64 chars), and
        // an 8-byte input gains a full pad block and gives 16 bytes (24 chars).
        byte[] bytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static String decrypt(String str) throws Exception {
        // The input is trimmed first, so surrounding whitespace or a trailing newline does not
        // break Base64 decoding; wrong or truncated input makes doFinal throw.
        byte[] bytes = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(str.trim()));
        return new String(bytes, "UTF-8");
    }
}
