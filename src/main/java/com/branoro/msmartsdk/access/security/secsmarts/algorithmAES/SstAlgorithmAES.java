/*
 * Encrypts and decrypts byte arrays with AES in CBC mode without padding through one shared
 * instance, and pads plaintext up to the 16-byte block size. Callers pad with BlockPaddingAES
 * before encryptAES, because the cipher rejects lengths that are not multiples of 16.
 * msgDecryption takes the key as a hex string. Each JCE failure is logged and rethrown as
 * SstException with its own code: the 200 range for encryption and the 210 range for decryption.
 */
package com.branoro.msmartsdk.access.security.secsmarts.algorithmAES;

import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SstAlgorithmAES {

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built object to
	 * other threads.
	 */
	public static volatile SstAlgorithmAES instance;

	public static SstAlgorithmAES getInstance() {
		if (instance == null) {
			synchronized (SstAlgorithmAES.class) {
				if (instance == null) {
					instance = new SstAlgorithmAES();
				}
			}
		}
		return instance;
	}

	/**
	 * Uses the same fixed IV as encryptAES, so only ciphertext from that method round-trips. The
	 * key length selects AES-128, 192 or 256, and any other length fails with code 213.
	 */
	public byte[] decryptAES(byte[] ciphertext, byte[] key) throws SstException {

		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			try {
				cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
						new byte[16]));
			} catch (InvalidAlgorithmParameterException e1) {
				LogUtils.e("encryptAES error", e1.getMessage());
				throw new SstException(210);
			}
			// With NoPadding the output is as long as the input, and an input that is not a
			// multiple of 16 bytes ends in IllegalBlockSizeException, code 214.
			byte[] plainText = cipher.doFinal(ciphertext);
			return plainText;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(211);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(212);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(213);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(214);
		} catch (BadPaddingException e) {
			e.printStackTrace();
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(215);
		}
	}

	public byte[] encryptAES(byte[] plainText, byte[] key) throws SstException {

		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
			try {
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
						new byte[16]));
			} catch (InvalidAlgorithmParameterException e1) {
				LogUtils.e("encryptAES error", e1.getMessage());
				throw new SstException(200);
			}
			// Throws IllegalBlockSizeException, mapped to 204, unless plainText was already padded
			// to a multiple of 16.
			byte[] ciphertext = cipher.doFinal(plainText);
			return ciphertext;
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(201);
		} catch (NoSuchPaddingException e) {
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(202);
		} catch (InvalidKeyException e) {
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(203);
		} catch (IllegalBlockSizeException e) {
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(204);
		} catch (BadPaddingException e) {
			LogUtils.e("encryptAES error", e.getMessage());
			throw new SstException(205);
		}
	}

	/**
	 * Returns the same array when its length is already a multiple of 16, an empty array included.
	 * Otherwise it builds a new array rounded up to the next multiple; for example, 22 bytes
	 * become 32, with 10 filler bytes at the end.
	 */
	public byte[] BlockPaddingAES(byte[] plainText) {
		byte[] paddedText = null;
		if (plainText.length % 16 == 0) {
			paddedText = plainText;
		} else {
			paddedText = new byte[plainText.length + 16 - plainText.length
					% 16];
			Random rn = new Random();
			String standardCharacter = "0123456789abcdef";
			// Fills the whole buffer with random hex-digit characters first; the copy below then
			// overwrites the front, so filler is left only in the tail.
			for (int i = 0; i < paddedText.length; i++) {
				paddedText[i] = (byte) standardCharacter.charAt(rn
						.nextInt(standardCharacter.length()));
			}
			System.arraycopy(plainText, 0, paddedText, 0, plainText.length);
		}
		return paddedText;

	}

	public byte[] msgDecryption(byte[] ciphertext, String key)
			throws SstException {
		return decryptAES(ciphertext, SstUtil.hexStringToBytes(key));
	}

}
