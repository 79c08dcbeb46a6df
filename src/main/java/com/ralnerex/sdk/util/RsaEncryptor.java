/*
 * Encrypts text with an RSA public key built from a hex modulus and returns the ciphertext as
 * lowercase hex. encrypt builds the key, runs a PKCS#1 v1.5 cipher over the text's UTF-8 bytes and
 * passes the result to data2hex, which writes each byte as two digits through toHexChar.
 */
package com.ralnerex.sdk.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
    private RsaEncryptor() {}

    public static String encrypt(String modulusAsHex, String clearText) {
        // Any exception is swallowed and leaves rc null, so callers must check for null. Examples
        // are a malformed modulus or text too long for one RSA block.
        String rc = null;

        try {
            RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(new BigInteger(modulusAsHex, 16), RSAKeyGenParameterSpec.F4);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(pubKeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);

            byte[] cipherText = cipher.doFinal(clearText.getBytes("UTF-8"));
            rc = data2hex(cipherText);
        } catch (Exception ignore) {
        }

        return rc;
    }

    public static final String data2hex(byte[] encryptedData) {
        String buf;

        if (encryptedData == null) {
            buf = null;
        } else {
            int len = encryptedData.length;
            StringBuffer hash = new StringBuffer(len * 2);

            for (int pos = 0; pos < len; pos++) {
                // For byte 0xA3, >>> 4 gives 10 ('a') and & 0x0F gives 3, so the output is "a3".
                // The mask also drops the sign-extended bits of negative bytes.
                hash.append(toHexChar(encryptedData[pos] >>> 4 & 0x0F)).append(toHexChar(encryptedData[pos] & 0x0F));
            }

            buf = hash.toString();
        }

        return buf;
    }

    public static char toHexChar(int i) {
        // 48 and 97 are ASCII '0' and 'a'. i must be 0 to 15; any other value gives a non-hex
        // character.
        return (i >= 0) && (i <= 9) ? (char) (48 + i) : (char) (97 + (i - 10));
    }
}
