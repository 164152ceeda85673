package es.qualefen.utils.crypt;

import java.security.SecureRandom;

/**
 * Generador de contraseñas aleatorias.
 */
public class PwdGen {

    public static String NUMEROS = "0123456789";
    public static String MAYUSCULAS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static String MINUSCULAS = "abcdefghijklmnopqrstuvwxyz";
    public static String ESPECIALES = "";

    private static int max_size=15;
    private static int min_size=8;

    private static final SecureRandom RANDOM = new SecureRandom();


    /**
     * Valid passwords are 8 to 15 characters long, and every character must belong to one of the
     * four sets.
     */
    public static boolean isValidPassword(String _pwd){
        if(_pwd==null)
            return false;
        if(_pwd.length()>max_size || _pwd.length()<min_size)
            return false;

        char[] pwd = _pwd.toCharArray();
        for (char aPwd : pwd) {
            if (!NUMEROS.contains("" + aPwd) &&
                    !MAYUSCULAS.contains("" + aPwd) &&
                    !MINUSCULAS.contains("" + aPwd) &&
                    !ESPECIALES.contains("" + aPwd))
                return false;
        }
        return true;
    }
    /**
     * Método getPassword.
     *
     * @return String
     */
    public static String getPassword() {
        // Length is 8 to 14 (8 plus nextInt(7)), with at least 2 digits.
        return getPassword(8, 2);
    }

    /**
     * Método getPassword.
     *
     * @param length int
     *
     * @return String
     */
    public static String getPassword(int length) {
        // With -1 pending digits, the forced-digit branch never fires.
        return getPassword(NUMEROS + MAYUSCULAS + MINUSCULAS, length, -1);
    }

    /**
     * Método getPassword.
     *
     * @param min_size          int
     * @param numbers_quantity  int
     *
     * @return String
     */
    public static String getPassword(int min_size, int numbers_quantity) {
        // min_size here shadows the field; it must be below 15 or nextInt throws.
        int length = min_size + RANDOM.nextInt(max_size - min_size);
        return getPassword(NUMEROS + MAYUSCULAS + MINUSCULAS, length, numbers_quantity);
    }

    /**
     * Método getPassword.
     * @param key  String
     * @param length int
     *
     * @return String
     */
    public static String getPassword(String key, int length) {
        return getPassword(key, length, -1);
    }

    /**
     * Método getPassword.
     * @param key          String
     * @param length       int
     * @param numeros_1st  int
     *
     * @return String
     */
    public static String getPassword(String key, int length, int numeros_1st) {
        String pswd = "";
        int lengthAux = length;
        int numeros=numeros_1st;

        // The loop forces a digit when the remaining positions equal the pending digits. For
        // example, with length 8 and 2 digits and none drawn yet, the last two positions are
        // forced.
        for (int i = length; i > 0; i--) {
            String map="";
            // Si quedan tantas posiciones como números pendientes, se fuerza un número.
            if (lengthAux-- == numeros)
                map=NUMEROS;
            else
                map=key;
            
            int pos = RANDOM.nextInt(map.length());
            char charAux = map.charAt(pos);
            // Digits drawn from key also count, so numeros can go below zero and then no position
            // is forced.
            if(NUMEROS.contains("" + charAux))
              numeros--;// Hecho este número.
            pswd += charAux;
        }
        return pswd;
    }

}
