package com.ralreza.server.logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out the program's keyed loggers, which all log under {@link #ROOT}.
 */
public final class LogFactory
{
    /**
     * The name of the parent logger of all the program's loggers.
     */
    public static final String ROOT = "com.ralreza";

    /**
     * Created when the class loads, which also creates and registers the util and web loggers.
     */
    private static final LogFactory INSTANCE = new LogFactory();

    private final Log _utilLogger = new Log(ROOT + ".util");
    private final Log _webLogger = new Log(ROOT + ".web");
    /**
     * INFO until setLevel is called.
     */
    private Level _level = Level.INFO;

    private LogFactory()
    {
    }

    public static LogFactory getInstance()
    {
        return INSTANCE;
    }

    public Log getUtilLogger()
    {
        return _utilLogger;
    }

    public Log getWebLogger()
    {
        return _webLogger;
    }

    /**
     * Sets the level that {@link #configure()} applies.
     *
     * @param level the level
     */
    public void setLevel(Level level)
    {
        // Takes effect only at the next configure().
        _level = level;
    }

    /**
     * Makes the program's loggers log at the set level to the console.
     */
    public void configure()
    {
        // The program's loggers are named below ROOT and have no level of their own, so they take
        // this level and use this logger's handlers.
        Logger root = Logger.getLogger(ROOT);
        root.setLevel(_level);
        // Without this, records also reach the global root logger's handlers and are printed
        // twice.
        root.setUseParentHandlers(false);
        // Removes handlers from earlier calls, so repeated configure() calls leave a single
        // console handler. getHandlers() returns an array, so removing inside the loop is allowed.
        for (Handler handler : root.getHandlers())
        {
            root.removeHandler(handler);
        }
        Handler console = new ConsoleHandler();
        // A ConsoleHandler defaults to INFO, so FINE records would otherwise be dropped here even
        // with the logger at FINE.
        console.setLevel(_level);
        root.addHandler(console);
    }
}
