/*
 * Stands in for a logger under a fixed name and forwards events once a real logger is given
 * through setDelegate. log(LoggingEvent) calls the delegate's public log(LoggingEvent) method by
 * reflection. isDelegateEventAware finds that method once, keeping the answer in
 * delegateEventAware and the method in logMethodCache. isDelegateNull and isDelegateNOP report on
 * the delegate, and equals and hashCode depend only on the name.
 */
package org.slf4j.helpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.event.LoggingEvent;
import org.slf4j.event.SubstituteLoggingEvent;

public class SubstituteLogger implements Logger {

    /**
     * The logger that calls are delegated to.
     */
    private volatile Logger _delegate;

    /**
     * Cached result of the lookup for a log method on the delegate.
     */
    private Boolean delegateEventAware;

    /**
     * Set only when the lookup in isDelegateEventAware() succeeds; read only when delegateEventAware is TRUE.
     */
    private Method logMethodCache;

    /**
     * The name of this logger.
     */
    private final String name;

    private Queue<SubstituteLoggingEvent> eventQueue;

    private final boolean createdPostInitialization;

    /**
     * name must not be null, since equals and hashCode call methods on it.
     */
    public SubstituteLogger(String name, Queue<SubstituteLoggingEvent> eventQueue, boolean createdPostInitialization) {
        this.name = name;
        this.eventQueue = eventQueue;
        this.createdPostInitialization = createdPostInitialization;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Events are dropped silently when the delegate lacks a log method or the reflective call
     * throws.
     */
    public void log(LoggingEvent event) {
        if (isDelegateEventAware()) {
            try {
                // Only reached once the lookup has succeeded, so logMethodCache is set by this
                // point.
                logMethodCache.invoke(this._delegate, new Object[] { event });
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    public void setDelegate(Logger delegate) {
        this._delegate = delegate;
    }

    /**
     * Looks up the delegate's log method on the first call and caches the result.
     */
    public boolean isDelegateEventAware() {
        // The delegate must be set before the first call, or getMethod fails on null. The cached
        // result stays even if setDelegate later replaces the delegate.
        if (this.delegateEventAware != null)
          return this.delegateEventAware;
        else {
            try {
                // getMethod finds only public methods, inherited ones included, whose single
                // parameter type is exactly LoggingEvent.
                logMethodCache = _delegate.getClass().getMethod("log",
                        new Class[] { LoggingEvent.class });
                this.delegateEventAware = Boolean.TRUE;
            } catch (NoSuchMethodException e) {
                // A delegate without such a method is cached as not event-aware, so later log
                // calls do nothing.
                this.delegateEventAware = Boolean.FALSE;
            }
            return this.delegateEventAware;
        }
    }

    /**
     * True until a delegate has been set.
     */
    public boolean isDelegateNull() {
        return _delegate == null;
    }

    public boolean isDelegateNOP() {
        // instanceof is false for a null delegate, so this returns false before setDelegate is
        // called.
        return _delegate instanceof NOPLogger;
    }

    /**
     * Equality and hashCode use only the name, so loggers with the same name are equal whatever
     * their delegate.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing classes rather than using instanceof means that a subclass instance with the
        // same name is not equal.
        if (o == null || getClass() != o.getClass())
            return false;

        SubstituteLogger other = (SubstituteLogger) o;

        if (!name.equals(other.name))
            return false;

        return true;
    }

    public int hashCode() {
        // Hashing the name alone keeps hashCode consistent with equals.
        return name.hashCode();
     }
}
