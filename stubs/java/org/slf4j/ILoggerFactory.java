// Stand-in for the SLF4J piece the tree carries (org.slf4j, slf4j-api with its no-op binder): the logger
// factory interface.
package org.slf4j;

public interface ILoggerFactory {
    /** The logger of the given name. */
    Logger getLogger(String name);
}
