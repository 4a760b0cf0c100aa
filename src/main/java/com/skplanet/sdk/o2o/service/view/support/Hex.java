/*
 * Converts byte arrays to lowercase two-digit hex strings and back; both directions return null
 * for null or empty input.
 */
package com.skplanet.sdk.o2o.service.view.support;

public class Hex {

    private Hex() {
    }

    public static String encode(byte[] data) {
        if (data == null || data.length == 0) return null;
        StringBuilder sb = new StringBuilder(data.length * 2);

        for (int x = 0 ; x < data.length ; x++) {
            // Masking with 0xff turns negative bytes positive, and the leading 0 pads single
            // digits: byte 10 gives "0a" and byte -1 gives "ff".
            String s = "0" + Integer.toHexString(data[x] & 0xff);
            sb.append(s.substring(s.length() - 2));
        }

        return sb.toString();
    }

    public static byte[] decode(String hex) {
        if (hex == null || hex.length() == 0) return null;
        // With an odd length the last character is ignored, and non-hex characters make parseInt
        // throw NumberFormatException.
        byte[] data = new byte[hex.length() / 2];

        for (int i = 0 ; i < data.length ; i++)
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i,2 * i + 2), 16);

        return data;
    }
}
