// Stand-in for the SLF4J piece the tree carries (org.slf4j, slf4j-api with its no-op binder): the factory of the
// logger that does nothing: every name gets the shared no-op logger.
package org.slf4j.helpers;

public class NOPLoggerFactory implements org.slf4j.ILoggerFactory {

    public org.slf4j.Logger getLogger(String name) {
        return NOPLogger.NOP_LOGGER;
    }
}
