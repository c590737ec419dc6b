/*
 * Turns a string into Base64 text and back with AES in CBC mode with PKCS5 padding. encrypt draws
 * a fresh 16-byte IV, so the same input gives different output each time. It stores that IV ahead
 * of the cipher text. decrypt reads those 16 bytes back as the IV.
 */
package com.brivinia.classschedulequota.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored password with AES. The result is Base64 text (a random IV followed by the
 * cipher text), so it can be kept in SharedPreferences.
 */
public class SimpleCrypto {
    private static final String SEED = "com.brivinia.classschedulequota";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String cleartext) throws Exception {
	byte[] iv = new byte[16];
	new SecureRandom().nextBytes(iv);
	Cipher cipher = Cipher.getInstance(TRANSFORMATION);
	cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
	byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
	// Example: a 9-byte password pads to 16 bytes of cipher text, giving 32 bytes in all and 44
	// Base64 characters.
	byte[] result = new byte[iv.length + encrypted.length];
	System.arraycopy(iv, 0, result, 0, iv.length);
	System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
	return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) throws Exception {
	byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
	Cipher cipher = Cipher.getInstance(TRANSFORMATION);
	cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, 16));
	// The cipher text starts after the 16-byte IV; altered or wrongly keyed input makes doFinal
	// throw.
	return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
    }

    /**
     * Both directions derive the same key: the first 16 bytes of the SHA-256 digest of SEED, an
     * AES-128 key.
     */
    private static SecretKeySpec key() throws Exception {
	byte[] hash = MessageDigest.getInstance("SHA-256").digest(
		SEED.getBytes("UTF-8"));
	return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
