package io.cynevel.app;

/**
 * The tracking names under their other name.
 */
public class Analytics extends AnalyticsConstants {
}
