/*
 * Wraps a java.util.logging Logger named after the given class. Debug messages go out at FINE
 * level, and isDebugEnabled reports whether FINE is currently loggable.
 */
package es.qualefen.opengate.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * OGLogger: Logger sobre java.util.logging (debug es FINE).
 */
public class OGLogger {

    private final Logger m_logger;

    private OGLogger(Logger _logger) {
        m_logger = _logger;
    }

    public static OGLogger getLogger(Class<?> _class) {
        return new OGLogger(Logger.getLogger(_class.getName()));
    }

    public boolean isDebugEnabled() {
        return m_logger.isLoggable(Level.FINE);
    }

    public void debug(String _message) {
        m_logger.fine(_message);
    }
}
