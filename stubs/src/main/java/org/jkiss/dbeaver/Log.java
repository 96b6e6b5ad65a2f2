/*
 * Stand-in for the host platform's logger: only the members this project calls.
 */
package org.jkiss.dbeaver;

/**
 * Unlike the platform's Log, offers no info or error methods.
 */
public class Log {

    private final System.Logger logger;

    private Log(System.Logger logger) {
        this.logger = logger;
    }

    public static Log getLog(Class<?> type) {
        return new Log(System.getLogger(type.getName()));
    }

    public void debug(String message) {
        logger.log(System.Logger.Level.DEBUG, message);
    }

    public void debug(String message, Throwable error) {
        logger.log(System.Logger.Level.DEBUG, message, error);
    }

    public void warn(String message, Throwable error) {
        logger.log(System.Logger.Level.WARNING, message, error);
    }
}
