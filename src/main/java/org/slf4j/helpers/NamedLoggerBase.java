package org.slf4j.helpers;

import java.io.Serializable;

/**
 * Base for loggers that carry a name.
 */
abstract class NamedLoggerBase implements Serializable, org.slf4j.Logger {

    /**
     * The name of this logger.
     */
    protected String name;

    /**
     * Return the name of this logger.
     */
    public String getName() {
        // Null until a subclass or same-package code assigns name.
        return name;
    }

}
