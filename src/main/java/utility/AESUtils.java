/*
 * Encodes a string's bytes, in the platform default charset, as lowercase hex with two characters
 * per byte, and decodes such hex back into a string.
 */
package utility;

public class AESUtils {
    private static final String HEX = "0123456789abcdef";

    public static String encrypt(String cleartext) {
        byte[] result = cleartext.getBytes();
        return toHex(result);
    }

    public static String decrypt(String encrypted) {
        byte[] enc = toByte(encrypted);
        byte[] result = enc;
        return new String(result);
    }

    public static byte[] toByte(String hexString) {
        // Reads two hex digits per byte, so a trailing odd character is ignored; "ff" parses as
        // 255 and byteValue wraps it to -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // Masking after the shift removes sign extension, so byte -1 gives "ff".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
