package es.qualefen.opengate.lang;

/**
 * SerialVersionuidGenerator: Calcula un serialVersionUID a partir de las palabras clave CVS.
 */
public class SerialVersionuidGenerator {

    /**
     * Same keywords give the same value; another revision or date gives another one.
     */
    public static long fromCVSVersion(String _revision, String _date) {
        long result = 17;
        // The newline keeps revision "1.2" with date "3" apart from revision "1.23" with an empty
        // date.
        for (char c : (_revision + "\n" + _date).toCharArray()) {
            result = 31 * result + c;
        }
        return result;
    }
}
