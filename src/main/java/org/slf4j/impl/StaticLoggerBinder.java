/*
 * Gives callers one process-wide holder whose getLoggerFactory() always returns the same
 * no-operation logger factory, and whose getLoggerFactoryClassStr() names that factory's class.
 * The instance is built once, when the class initializes. It is reached only through
 * getSingleton(), because the constructor is private.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.helpers.NOPLoggerFactory;

/**
 * Provides the {@link ILoggerFactory} instance.
 * 
 * <p>
 * This is a singleton.
 */
public class StaticLoggerBinder {

    /**
     * Built during class initialization, which also creates the single NOPLoggerFactory held in loggerFactory.
     */
    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    public static String REQUESTED_API_VERSION = "1.6.99";

    /**
     * The class name of the NOPLoggerFactory instance that getLoggerFactory() returns.
     */
    private static final String loggerFactoryClassStr = NOPLoggerFactory.class.getName();

    /**
     * An instance field. Since only SINGLETON is ever constructed, every caller of
     * getLoggerFactory() gets this same object.
     */
    private final ILoggerFactory loggerFactory = new NOPLoggerFactory();

    private StaticLoggerBinder() {
    }

    /**
     * Return the singleton of this class.
     * 
     * @return the StaticLoggerBinder singleton
     */
    public static final StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    /**
     * Return the {@link ILoggerFactory} instance.
     * 
     * @return the {@link ILoggerFactory} instance
     */
    public ILoggerFactory getLoggerFactory() {
        return this.loggerFactory;
    }

    /**
     * Returns the class name of the {@link ILoggerFactory} implementation.
     */
    public String getLoggerFactoryClassStr() {
        return loggerFactoryClassStr;
    }
}
