// Stand-in for the SLF4J piece the tree carries (org.slf4j, slf4j-api with its no-op binder): the base of loggers
// that ignore markers.
package org.slf4j.helpers;

/**
 * Empty here; SLF4J's version forwards marker-taking calls to the marker-less methods.
 */
public abstract class MarkerIgnoringBase extends NamedLoggerBase {
}
