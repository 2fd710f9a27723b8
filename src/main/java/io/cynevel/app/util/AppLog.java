/*
 * Static logging entry points, one per severity, each taking a tag and a message.
 */
package io.cynevel.app.util;

public class AppLog {
	
	public static void verbose(String tag, String msg) {
	}
	
	public static void debug(String tag, String msg) {
	}
	
	public static void info(String tag, String msg) {
	}
	
	public static void warn(String tag, String msg) {
	}
	
	public static void error(String tag, String msg) {
	}
}
