/*
 * Each level method funnels into log, which skips all formatting when the level is off, fills the
 * placeholders and hands the text to the single com.fr logger.
 */
package com.fr.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The platform logger over java.util.logging. Messages take "{}" placeholders that are filled
 * from the arguments in order.
 */
public class FineLogger {
    private final Logger logger = Logger.getLogger("com.fr");

    public void debug(String message, Object... args) {
        log(Level.FINE, message, args);
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public void warn(String message, Object... args) {
        log(Level.WARNING, message, args);
    }

    public void error(String message, Object... args) {
        log(Level.SEVERE, message, args);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    private void log(Level level, String message, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int argIndex = 0;
        int index;
        String text = String.valueOf(message);
        // Placeholders are filled left to right until arguments or placeholders run out; e.g. "a
        // {} b {}" with the one argument 7 gives "a 7 b {}".
        while (argIndex < args.length && (index = text.indexOf("{}", start)) >= 0) {
            sb.append(text, start, index).append(args[argIndex++]);
            start = index + 2;
        }
        sb.append(text.substring(start));
        // A trailing Throwable that no placeholder used is passed as the thrown exception so its
        // stack trace is logged; "failed {}" with args (path, e) fills path and logs e.
        Throwable thrown = args.length > argIndex && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
        logger.log(level, sb.toString(), thrown);
    }
}
