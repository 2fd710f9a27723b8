package org.slf4j.event;

import org.slf4j.helpers.SubstituteLogger;

/**
 * Logging event that keeps a reference to the logger it belongs to.
 */
public class SubstituteLoggingEvent implements LoggingEvent {

    /**
     * The logger of this event.
     */
    SubstituteLogger logger;

    /**
     * Returns the logger of this event.
     */
    public SubstituteLogger getLogger() {
        // Returns null until the package-visible field is assigned.
        return logger;
    }
}
