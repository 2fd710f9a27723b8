/*
 * Hands out one SubstituteLogger per name, creating it on the first request and remembering it in
 * a map. Every logger shares one event queue, so the events they record can later be taken from
 * getEventQueue(). The postInitialization flag is read only when a logger is created, so
 * postInitialization() changes only loggers requested afterwards. clear() empties both the map and
 * the queue, and a name requested after that gets a new logger.
 */
package org.slf4j.helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.event.SubstituteLoggingEvent;

/**
 * Creates {@link SubstituteLogger} instances and keeps them by name in a {@link HashMap}.
 */
public class SubstituteLoggerFactory implements ILoggerFactory {

    boolean postInitialization = false;
    /**
     * Keyed by the requested name. There is at most one entry per name, because getLogger checks
     * the map before it puts, under the object's lock.
     */
    final Map<String, SubstituteLogger> loggers = new HashMap<String, SubstituteLogger>();

    final LinkedBlockingQueue<SubstituteLoggingEvent> eventQueue = new LinkedBlockingQueue<SubstituteLoggingEvent>();

    public List<SubstituteLogger> getLoggers() {
        // A snapshot copy: changes to the returned list do not touch the map.
        List<SubstituteLogger> loggerList = new ArrayList<SubstituteLogger>(loggers.values());
        return loggerList;
    }

    /**
     * Synchronized so concurrent calls with one name share a single SubstituteLogger.
     */
    public synchronized Logger getLogger(final String name) {
        SubstituteLogger logger = loggers.get(name);
        if (logger == null) {
            // Every logger shares eventQueue and gets the flag's current value; postInitialization() affects only
            // loggers created later.
            logger = new SubstituteLogger(name, eventQueue, postInitialization);
            loggers.put(name, logger);
        }
        return logger;
    }

    /**
     * Returns the queue shared by all created loggers.
     */
    public LinkedBlockingQueue<SubstituteLoggingEvent> getEventQueue() {
        return eventQueue;
    }

    /**
     * Sets the flag that is passed to loggers created afterwards.
     */
    public void postInitialization() {
        this.postInitialization = true;
    }

    /**
     * Removes all loggers and queued events.
     */
    public void clear() {
        // Loggers handed out earlier keep their reference to the same queue object. The queue is
        // final and is emptied in place here, not replaced.
        loggers.clear();
        eventQueue.clear();
    }

}
