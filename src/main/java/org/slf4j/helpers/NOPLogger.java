/*
 * Logger with the fixed name "NOP". Code uses the shared NOP_LOGGER, and the protected constructor
 * allows further instances only from this package and from subclasses.
 */
package org.slf4j.helpers;

/**
 * Logger implementation that does nothing.
 */
public class NOPLogger extends MarkerIgnoringBase {

    /**
     * Shared instance; SubstituteLogger.isDelegateNOP() recognises a delegate of this type via instanceof.
     */
    public static final NOPLogger NOP_LOGGER = new NOPLogger();

    protected NOPLogger() {
    }

    /**
     * Returns the name of this logger, which is always "NOP".
     */
    public String getName() {
        return "NOP";
    }

}
