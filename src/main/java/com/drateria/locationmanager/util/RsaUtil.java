package com.drateria.locationmanager.util;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import com.drateria.base.util.Printer;

public class RsaUtil {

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
            int inputBlockSize = 100;
            String totalResponse = "";
            for (int offset = 0; offset < contentbs.length; offset += inputBlockSize) {
                int inputLen = contentbs.length - offset;
                if (inputLen > inputBlockSize) {
                    inputLen = inputBlockSize;
                }
                byte[] input = new byte[inputLen];
                System.arraycopy(contentbs, offset, input, 0, inputLen);
                PublicKey publicKey = generatePublicKey("RSA", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC28PutVPrzP2YjC3uKsO5B9Wx8\n" +
                        "FqP3FQT0C5lL7NOpBmCP0P8kZL9fatjno/bjWf+Rk0qQBszrFaPhOVn2yz64yH6s\n" +
                        "WU+cZTFdLVk9YGmBDmv+Ynp/05MNX5i8kOcsAzA7G71eZzwxv0/U/IqJB6bKt1Jy\n" +
                        "gXfILNqfNBtOUV/+RQIDAQAB");
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                byte[] out = cipher.doFinal(input);
                String temp = new String(Base64Util.encode(out, android.util.Base64.NO_WRAP));
                if (!totalResponse.equals("")) {
                    totalResponse += "###";
                }
                totalResponse += temp;
            }
            request = EncodeUtil.encode(totalResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }
}
