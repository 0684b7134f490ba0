/*
 * Checks the two ciphers the app's service calls depend on against plain JCE. AESUtil output must
 * decrypt with a standard AES/ECB/PKCS5Padding cipher keyed by the UTF-8 bytes of the random key.
 * RSAUtil output must decrypt with RSA/ECB/PKCS1Padding, using the private key of a pair generated
 * in the test.
 */
package com.sh.masterstation.ticket.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The ciphers the service protocol rests on (secret = RSA(randKey), bizData/respData = AES). */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void aesRoundTripIsEcbPkcs5OnTheWire() throws Exception {
        String key = RandomUtil.getRandomKey();
        String text = "{\"passengerName\":\"张三\",\"n\":1}";
        String wire = AESUtil.encrypt(key, text);
        assertEquals(text, AESUtil.decrypt(key, wire));
        // What the server does with the same key: plain AES/ECB/PKCS5Padding over UTF-8.
        Cipher ecb = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The random key's UTF-8 bytes are the AES key itself, so their length must be 16, 24 or
        // 32 or init throws.
        ecb.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        assertEquals(text, new String(ecb.doFinal(java.util.Base64.getDecoder().decode(wire)), "UTF-8"));
        assertNotEquals(wire, AESUtil.encrypt(RandomUtil.getRandomKey(), text));
    }

    @Test
    public void rsaEncryptOpensWithTheMatchingPrivateKeyAndRsaDecrypt() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        String key = RandomUtil.getRandomKey();
        // The public key reaches rsaEncrypt as Base64 text of its X.509 encoding; rsaDecrypt below
        // gets the private key's PKCS#8 encoding the same way.
        String secret = RSAUtil.rsaEncrypt(key, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals(key, new String(rsa.doFinal(Base64.decode(secret, Base64.DEFAULT)), "UTF-8"));
        assertEquals(key, RSAUtil.rsaDecrypt(secret, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT)));
    }
}
