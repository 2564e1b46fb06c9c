package com.selsalia.nfc_hce;

// Utilidades para las APDUs

public class utils {

    // Bytes en hexadecimal, para el log
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    // Compara dos arrays enteros
    public static boolean isEqual(byte[] a, byte[] b) {
        return a.length == b.length && isEqual(a, b, a.length);
    }

    // Compara los primeros n bytes; un array más corto no es igual
    public static boolean isEqual(byte[] a, byte[] b, int n) {
        if (a.length < n || b.length < n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }
}
