// Stand-in for the SLF4J piece the tree carries (org.slf4j, slf4j-api with its no-op binder): the logger
// interface, with the one member its implementations define.
package org.slf4j;

/**
 * Only getName here; SLF4J's Logger also declares the trace-to-error logging methods.
 */
public interface Logger {
    /** The logger's name. */
    String getName();
}
