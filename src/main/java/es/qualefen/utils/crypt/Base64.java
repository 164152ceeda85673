package es.qualefen.utils.crypt;

/**
 * Base64: Codificación Base64 estándar (con relleno, sin saltos de línea) sobre java.util.Base64.
 */
public class Base64 {

    public static String encodeBytes(byte[] _source) {
        return java.util.Base64.getEncoder().encodeToString(_source);
    }

    /**
     * Throws IllegalArgumentException on any character outside the alphabet, line breaks included.
     */
    public static byte[] decode(byte[] _source) {
        return java.util.Base64.getDecoder().decode(_source);
    }
}
