// Stand-in for the SLF4J piece the tree carries (org.slf4j, slf4j-api with its no-op binder): a logging event.
package org.slf4j.event;

/**
 * Empty here; SLF4J's LoggingEvent declares getters for level, message and arguments.
 */
public interface LoggingEvent {
}
