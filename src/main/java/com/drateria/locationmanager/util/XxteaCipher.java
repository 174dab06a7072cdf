/*
 * Encrypts and decrypts text with an XXTEA-style block routine that works on 64-bit longs instead
 * of 32-bit words. encrypt pads the text and the key with NUL to at least 32 characters, packs
 * their UTF-8 bytes into little-endian longs, runs the rounds and writes each long as 16 hex
 * digits. decrypt parses those digits, undoes the rounds and strips trailing NUL bytes. The key
 * and constants are static state read by both directions.
 */
package com.drateria.locationmanager.util;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：XXTEA加解密，明文与密钥以'\0'补足32位，密文为16进制字符串<br>
 */
public class XxteaCipher {

    private static String key = "CHANGE_ME_KEY";
    private static long delta = 0x9e3779b9L;
    /**
     * Padding the key to 32 bytes gives at least four longs, which the round index (p & 3) ^ e
     * needs because it always falls between 0 and 3.
     */
    private static int minLength = 32;
    private static char padChar = '\0';

    public static String encrypt(String str) {

        return toHexString(xxteaEncrypt(toLongArray(padRight(str, minLength).getBytes(Charset.forName("UTF8"))), toLongArray(
                padRight(key, minLength).getBytes(Charset.forName("UTF8")))));
    }

    public static String decrypt(String cipher) {
        // Shorter or null input is returned unchanged instead of decrypted; a cipher from encrypt
        // is always at least 64 hex digits.
        if (null != cipher && cipher.length() >= minLength) {
            byte[] bytes = toBytes(xxteaDecrypt(hexToLongs(cipher), toLongArray(padRight(key, minLength).getBytes(Charset.forName("UTF8")))));
            return new String(bytes, Charset.forName("UTF8"));
        }
        return cipher;
    }

    private static long[] xxteaEncrypt(long[] v, long[] k) {
        long n = v.length;
        if (n >= 1) {
            long z = v[v.length - 1], y = v[0], sum = 0, e;
            // The round count grows as the block shrinks: 32 bytes give n = 4 and q = 6 + 13 = 19
            // rounds.
            long q = 6 + 52 / n;
            while ((q-- > 0)) {
                sum += delta;
                e = (sum >> 2) & 3;
                long p;
                for (p = 0; p < n - 1; p++) {
                    y = v[(int) (p + 1)];
                    z = v[(int) p] += (z ^ k[(int) ((p & 3) ^ e)]) + (y ^ sum) ^ (((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4)));
                }
                y = v[0];
                z = v[(int) (n - 1)] +=
                        (z ^ k[(int) ((p & 3) ^ e)]) + (y ^ sum) ^ (((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4)));
            }
        }
        return v;
    }

    private static long[] xxteaDecrypt(long[] v, long[] k) {
        int n = v.length;
        if (n >= 1) {
            long z = v[v.length - 1], y = v[0], sum = 0, e;
            long q = 6 + 52 / n;
            // Starting sum at q times delta and subtracting delta each round replays the encrypt
            // sums backwards and reaches exactly 0 after q rounds.
            sum = (long) (q * delta);
            long p = 0;
            while (sum != 0) {
                e = (sum >> 2) & 3;
                for (p = n - 1; p > 0; p--) {
                    z = v[(int) (p - 1)];
                    y = v[(int) p] -=
                            (z ^ k[(int) ((p & 3) ^ e)]) + (y ^ sum) ^ (((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4)));
                }

                z = v[(int) (n - 1)];
                y = v[0] -=
                        (z ^ k[(int) ((p & 3) ^ e)]) + (y ^ sum) ^ (((z >> 5) ^ (y << 2)) + ((y >> 3) ^ (z << 4)));
                sum -= delta;
            }
        }
        return v;
    }

    private static long[] toLongArray(byte[] bytes) {
        // Rounds up to whole longs. For example, 33 bytes give n = 5: four full longs and a last
        // one holding one byte plus seven zero bytes.
        int n = (bytes.length % 8 == 0 ? 0 : 1) + bytes.length / 8;
        long[] nValues = new long[n];
        for (int i = 0; i < n - 1; i++) {
            nValues[i] = bytesToLong(bytes, i * 8);
        }
        byte[] byteLengthInsufficient = new byte[8];
        byte lastValue = 0;
        for (int j = (n - 1) * 8; j < bytes.length; j++) {
            byteLengthInsufficient[lastValue++] = bytes[j];
        }
        nValues[n - 1] = bytesToLong(byteLengthInsufficient, 0);
        return nValues;
    }

    private static byte[] toBytes(long[] nValues) {
        List<Byte> bytes = new ArrayList<Byte>();
        for (int i = 0; i < nValues.length; i++) {
            byte[] byteArray = longToBytes((long) nValues[i]);
            for (int j = 0; j < 8; j++) {
                bytes.add(byteArray[j]);
            }
        }
        // 去掉末尾的补位字符
        while (!bytes.isEmpty() && bytes.get(bytes.size() - 1) == padChar) {
            bytes.remove(bytes.size() - 1);
        }
        byte[] byteArray = new byte[bytes.size()];
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = bytes.get(i);
        }
        return byteArray;
    }

    public static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(x);
        return buffer.array();
    }

    public static long bytesToLong(byte[] bytes, int offset) {
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(bytes, offset, 8);
        return buffer.getLong(0);
    }

    private static String toHexString(long[] nValues) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < nValues.length; i++) {
            // Long.toHexString prints the value unsigned and without leading zeros; left padding
            // to 16 keeps every long at the fixed width hexToLongs expects.
            hexString.append(padLeft(Long.toHexString((long) nValues[i]), 16));
        }
        return hexString.toString();
    }

    private static long[] hexToLongs(String cipher) {
        // Characters past the last full group of 16 are ignored.
        int n = cipher.length() / 16;
        long[] nValues = new long[n];
        for (int i = 0; i < n; i++) {
            // BigInteger accepts 16-digit values above 7fffffffffffffff, which Long.parseLong
            // rejects; longValue then keeps the low 64 bits as a signed long.
            nValues[i] = new BigInteger(cipher.substring(i * 16, i * 16 + 16), 16).longValue();
        }
        return nValues;
    }

    private static String padRight(String str, int length) {
        while (str.length() < length) {
            str += padChar;
        }
        return str;
    }

    private static String padLeft(String str, int length) {
        while (str.length() < length) {
            str = "0" + str;
        }
        return str;
    }
}
