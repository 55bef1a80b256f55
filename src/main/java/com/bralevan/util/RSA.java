/*
 * Wraps AES in CBC mode with PKCS5 padding. The byte-array encrypt and decrypt take a key and an
 * IV. The string versions turn a text key into 16 bytes, use those bytes as both key and IV, and
 * Base64-encode the ciphertext or decode it before decrypting. generateSecretKey makes a random
 * 128-bit AES key, stores it in privateKey and, as text, in GTConstants.privateKey, which
 * getPrivateKey then puts in front of messages.
 */
package com.bralevan.util;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RSA {

	private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
	private static final String aesEncryptionAlgorithm = "AES";
	private static final String characterEncoding = "UTF-8";
	public static byte[] privateKey;

	/**
	 * Returns the message unchanged when GTConstants.privateKey is empty, otherwise the prefix
	 * plus the message; e.g. prefix "k" and message "m" give "km".
	 */
	public static String getPrivateKey(String message) throws NoSuchAlgorithmException, UnsupportedEncodingException {


		String result = message;
		if (!GTConstants.privateKey.isEmpty()) {
			result = GTConstants.privateKey + message;
		}
		return result;
	}

	public static byte[] generateSecretKey() throws NoSuchAlgorithmException, UnsupportedEncodingException {
		KeyGenerator generator     = KeyGenerator.getInstance(aesEncryptionAlgorithm);
		generator.init(128); // The AES key size in number of bits
		SecretKey secKey = generator.generateKey();
		privateKey = secKey.getEncoded();
		GTConstants.privateKey = new String (privateKey, "UTF-8");
		 return privateKey;
	}

	/**
	 * The key must be 16, 24 or 32 bytes and the IV 16 bytes. The ciphertext length must be a
	 * multiple of 16, and a wrong key or IV usually shows up as BadPaddingException.
	 */
	public static byte[] decrypt(byte[] encrypted, byte[] encryptionKey, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher;
		cipher = Cipher.getInstance(cipherTransformation);
		SecretKeySpec secretKeySpec = new SecretKeySpec(encryptionKey, aesEncryptionAlgorithm);
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
		return cipher.doFinal(encrypted);
	}
	/**
	 * PKCS5 always adds padding, so the output rounds up to the next multiple of 16: 5 input bytes
	 * give 16, and 16 input bytes give 32.
	 */
	public static byte[] encrypt(byte[] plain, byte[] encryptionKey, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher;
		cipher = Cipher.getInstance(cipherTransformation);
		SecretKeySpec secretKeySpec = new SecretKeySpec(encryptionKey, aesEncryptionAlgorithm);
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
		return cipher.doFinal(plain);
	}

	/**
	 * Copies at most 16 UTF-8 bytes of the key: a 3-byte key is followed by 13 zero bytes, and a
	 * 20-byte key keeps only its first 16.
	 */
	private static byte[] getKeyBytes(String key) throws UnsupportedEncodingException
	{
		byte[] keyBytes= new byte[16];
		byte[] parameterKeyBytes= key.getBytes("UTF-8");
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0, Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}

	public static String encrypt(String plainText, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
	{
		byte[] plainTextbytes = plainText.getBytes("UTF-8");
		byte[] keyBytes = getKeyBytes(key);
		// Base64.DEFAULT inserts line breaks, so the returned text can span several lines; decrypt
		// uses the same flag and accepts them.
		return Base64.encodeToString(encrypt(plainTextbytes,keyBytes, keyBytes), Base64.DEFAULT);
	}

	public static String decrypt(String encryptedText, String key) throws GeneralSecurityException, IOException
	{
		// The same 16 derived bytes must serve as key and IV here as in encrypt, so only text
		// encrypted with the same key string decrypts.
		byte[] cipheredBytes = Base64.decode(encryptedText, Base64.DEFAULT);
		byte[] keyBytes = getKeyBytes(key);
		return new String(decrypt(cipheredBytes,keyBytes, keyBytes), "UTF-8");
	}

}
