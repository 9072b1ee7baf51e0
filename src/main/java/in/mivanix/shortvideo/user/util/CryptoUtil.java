/*
 * AES/CBC/PKCS5Padding helpers that take the key as a hex string and exchange ciphertext as
 * uppercase hex. encrypt UTF-8-encodes the text, encrypts it and hex-encodes the result; decrypt
 * hex-decodes, decrypts and builds a String.
 */
package in.mivanix.shortvideo.user.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    public static String encrypt(String key, String clean) throws Exception {
        byte[] enc = aesEncrypt(hexToBytes(key), clean.getBytes("utf-8"));
        return bytesToHex(enc);
    }

    public static String decrypt(String key, String hexData) throws Exception {
        byte[] data = aesDecrypt(hexToBytes(key), hexToBytes(hexData));
        // new String uses the platform default charset, which is UTF-8 on Android, matching the
        // encoding used in encrypt.
        return new String(data);
    }

    public static byte[] hexToBytes(String str) {
        // An odd trailing character is ignored, and a pair that is not hex throws
        // NumberFormatException. Example: "0AFF" gives {10, -1}, because valueOf returns 255 and
        // byteValue wraps it to -1.
        int len = str.length() / 2;
        byte[] buffer = new byte[len];
        for (int i = 0; i < len; i++) {
            buffer[i] = Integer.valueOf(str.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return buffer;
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            appendHex(sb, data[i]);
        }
        return sb.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String s = "0123456789ABCDEF";
        // The shift sign-extends a negative byte, and the mask with 15 keeps only the high nibble,
        // so -1 still gives "FF".
        sb.append(s.charAt((b >> 4) & 15));
        sb.append(s.charAt(b & 15));
    }

    private static byte[] aesDecrypt(byte[] key, byte[] clean) throws Exception {
        // The key must be 16, 24 or 32 bytes or init throws; a 32-character hex key gives 16
        // bytes.
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is not stored with the ciphertext, so it must stay identical to the one in
        // aesEncrypt for decryption to succeed.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[16]);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        return cipher.doFinal(clean);
    }

    private static byte[] aesEncrypt(byte[] key, byte[] clean) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[16]);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
        byte[] encrypted = cipher.doFinal(clean);
        return encrypted;
    }
}
