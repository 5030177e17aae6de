/*
 * Stand-in for the platform's Log: hands on to slf4j, which takes the same "{}" placeholders.
 */
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message, Object... args) {
        logger.info(message, args);
    }

    public void error(String message, Object... args) {
        logger.error(message, args);
    }
}
