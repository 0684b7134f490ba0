/*
 * RSA helpers that take Base64 keys and Base64 text. rsaEncrypt reads an X.509 public key and
 * returns the PKCS#1-padded ciphertext as Base64 without line breaks. rsaDecrypt reads a PKCS#8
 * private key and returns the decrypted text. On any failure, either method prints the stack trace
 * and returns null.
 */
package com.sh.masterstation.ticket.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RSAUtil {

	public static String rsaEncrypt(String content, String publicKey) {
		try {
			byte[] publicBytes = Base64.decode(publicKey, Base64.DEFAULT);

			// Uses the platform default charset. With PKCS#1 padding, the bytes must be at most
			// the key size minus 11, so 117 for a 1024-bit key; longer input makes doFinal throw.
			byte[] contentBytes = content.getBytes();
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
			PublicKey pk = keyFactory.generatePublic(keySpec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pk);
			byte[] encryptedBytes = cipher.doFinal(contentBytes);

			return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String rsaDecrypt(String content, String privatekey) {
		try {

			byte[] keyByte = Base64.decode(privatekey, Base64.DEFAULT);

			byte[] encryptedBytes = Base64.decode(content, Base64.DEFAULT);
			PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(keyByte);
			KeyFactory kf = KeyFactory.getInstance("RSA");
			PrivateKey key = kf.generatePrivate(ks);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

			return new String(decryptedBytes);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
