// Stand-in for the vendor BLE SDK's com.ble.api.DataUtil (hex text <-> bytes).
package com.ble.api;

public class DataUtil {

    /** "0F0F0007" -> {0x0F, 0x0F, 0x00, 0x07}; the text holds two hex digits a byte, no spaces. */
    public static byte[] hexToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** {0x0F, 0x0F, 0x57} -> "0F 0F 57": upper-case, two digits a byte, one space between bytes. */
    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
