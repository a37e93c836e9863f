/*
 * Encrypts and decrypts strings with AES in two ways. decrypt and encrypt build the same key from
 * a built-in constant, use an ECB cipher from the "BC" provider, and run two rounds each: encrypt
 * prepends a header and Base64-encodes every round, and decrypt undoes those rounds in reverse
 * order. encryptCbc takes its key from the caller, draws a fresh IV per call, and returns IV plus
 * ciphertext as one Base64 string, or an empty string on any cryptographic failure. No state is
 * kept between calls.
 */
package com.lanravo.report;

import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCodec {
    private static final int VERSION = 2;

    /**
     * Reverses encrypt: each round Base64-decodes the current text, decrypts it and drops the
     * first headerToStrip.length() characters, and its output is the next round's input. With
     * header "H:" and plaintext "x", encrypt gives B64(E("H:" + B64(E("H:x")))); round one here
     * recovers B64(E("H:x")) and round two recovers "x". Key, padding or Base64 errors surface as
     * the declared exceptions.
     */
    public String decrypt(String input, String headerToStrip) throws NoSuchPaddingException, NoSuchAlgorithmException, CertificateException, InvalidKeyException, UnrecoverableEntryException, IOException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        int i;
        byte[] raw = Base64.decode("IT34gLGNByTpjLOlazbah2dbA2WyaPzZtYtkfE40IBs=", 0);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
        // Mode 2 is Cipher.DECRYPT_MODE.
        cipher.init(2, skeySpec);
        String incrementalResult = "";
        // The round count must equal encrypt's, or the result is still ciphertext text.
        for (i = 0; i < 2; i++) {
            // The header is removed by character count after decoding with the platform default
            // charset, so header and text must round-trip through that charset unchanged.
            incrementalResult = new String(cipher.doFinal(Base64.decode(input.getBytes(), 0))).substring(headerToStrip.length());
            input = incrementalResult;
        }
        return incrementalResult;
    }

    /**
     * Each round encrypts headerToStrip + input and Base64-encodes it with DEFAULT flags, so the
     * header sits inside every layer, not only the outer one.
     */
    public String encrypt(String input, String headerToStrip) throws NoSuchPaddingException, NoSuchAlgorithmException, CertificateException, InvalidKeyException, UnrecoverableEntryException, IOException, KeyStoreException, NoSuchProviderException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        int i;
        byte[] raw = Base64.decode("IT34gLGNByTpjLOlazbah2dbA2WyaPzZtYtkfE40IBs=", 0);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, skeySpec);
        for (i = 0; i < 2; i++) {
            input = Base64.encodeToString(cipher.doFinal((headerToStrip + input).getBytes()), 0);
        }
        return input;
    }

    /**
     * The key must have an AES length (16, 24 or 32 bytes), or InvalidKeyException turns the
     * result into "". Example: a 10-byte input pads to 16 bytes; with the 16-byte IV that is 32
     * bytes, or 44 Base64 characters.
     */
    String encryptCbc(String input, byte[] key) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecureRandom r = SecureRandom.getInstance("SHA1PRNG");
            // The IV is one block long, 16 bytes for AES, and is read back by splitting off that
            // many leading bytes.
            byte[] iv = new byte[c.getBlockSize()];
            r.nextBytes(iv);
            try {
                c.init(1, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                try {
                    byte[] encrypted = c.doFinal(input.getBytes(StandardCharsets.UTF_8));
                    // output is the IV followed by the ciphertext
                    ByteBuffer buffer = ByteBuffer.wrap(new byte[(iv.length + encrypted.length)]);
                    buffer.put(iv);
                    buffer.put(encrypted);
                    // Flag 2 is Base64.NO_WRAP, so the token is one line with no line breaks.
                    return new String(Base64.encode(buffer.array(), 2));
                } catch (BadPaddingException e) {
                    // Each failure below returns "", so callers must treat an empty result as an
                    // error.
                    return "";
                } catch (IllegalBlockSizeException e) {
                    return "";
                }
            } catch (InvalidAlgorithmParameterException e) {
                return "";
            } catch (InvalidKeyException e) {
                return "";
            }
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (NoSuchPaddingException e) {
            return "";
        }
    }
}
