/*
 * Encrypts a string with RSA under a fixed public key. The UTF-8 bytes are cut into 100-byte
 * blocks, and each block is encrypted with PKCS#1 v1.5 padding and Base64-encoded without line
 * wraps. The pieces are joined with "###", and the joined text goes through EncodeUtil.encode.
 */
package com.drateria.locationmanager.util;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import com.drateria.base.util.Printer;

public class RsaUtil {

    /**
     * The key string is Base64 holding an X.509 SubjectPublicKeyInfo, which KeyFactory turns into
     * a PublicKey for the named algorithm.
     */
    private static PublicKey generatePublicKey(String algorithm, String publicKeyModules) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = Base64Util.decode(publicKeyModules, 0);
        X509EncodedKeySpec x509 = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        Printer.print("keyFactory.generatePublic(x509):" + keyFactory.generatePublic(x509).toString());
        return keyFactory.generatePublic(x509);
    }

    public static String encrypt(String content) {
        String request = null;
        try {
            byte[] contentbs = content.getBytes("UTF-8");
            // Each plaintext block is at most 100 bytes, because a single RSA operation with
            // padding can only take input shorter than the key.
            int inputBlockSize = 100;
            String totalResponse = "";
            // Example: 250 bytes give blocks at offsets 0, 100 and 200 with lengths 100, 100 and
            // 50. That produces three ciphertexts.
            for (int offset = 0; offset < contentbs.length; offset += inputBlockSize) {
                int inputLen = contentbs.length - offset;
                if (inputLen > inputBlockSize) {
                    inputLen = inputBlockSize;
                }
                byte[] input = new byte[inputLen];
                System.arraycopy(contentbs, offset, input, 0, inputLen);
                PublicKey publicKey = generatePublicKey("RSA", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDG1zehITbr24MUMhOJtOmhEsAf\n" +
                        "Un3vSQT5gyA0Vb2S1a+j2mERxdCmL9doQ8UsJCt81a8dZDNr3lwkvzu8IYgVoUgk\n" +
                        "6ELpu5Hh7ciYcrsbYfjHoabX1EE8xnL1kFj6vgbiDXsliwwu00xsCu8W+T0u5AwL\n" +
                        "Zujm8VVFj+wDljLL0QIDAQAB");
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                byte[] out = cipher.doFinal(input);
                String temp = new String(Base64Util.encode(out, android.util.Base64.NO_WRAP));
                // The separator goes only between pieces. Empty input skips the loop, so the empty
                // string is what gets encoded.
                if (!totalResponse.equals("")) {
                    totalResponse += "###";
                }
                totalResponse += temp;
            }
            request = EncodeUtil.encode(totalResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned when anything in the try block throws, including an unsupported
        // encoding or a cipher error.
        return request;
    }
}
