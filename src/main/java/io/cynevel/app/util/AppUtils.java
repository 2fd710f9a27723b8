/*
 * Static helpers for colors, ISO-8601 timestamps in GMT, category views and index letters.
 * Formatting and parsing share static GMT-configured formatter and calendar instances built in the
 * static block. parseIsoOr reads fixed character positions and rejects any field that the lenient
 * calendar would roll over.
 */
package io.cynevel.app.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;

import io.cynevel.sdw.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUtils {

	private static final AtomicInteger idCounter = new AtomicInteger();

	private static final Calendar utcCalendar = new GregorianCalendar();
	private static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

	static {
		utcCalendar.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		isoFormat.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		// Clearing once leaves the millisecond field at zero, and set(...) below never changes it,
		// so parsed dates always have zero milliseconds.
		utcCalendar.clear();
	}

	public static int withAlpha(int color) {
		// Keeps the RGB channels and forces alpha to 128, about half transparent.
		return Color.argb(128, Color.red(color), Color.green(color), Color.blue(color));
	}

	public static int parseColor(JSONArray data) {
		return parseColor(data, 0);
	}

	/**
	 * Expects exactly four entries in r, g, b, a order, each clamped to 0..255; e.g. [300, -5, 0,
	 * 255] gives opaque red. A result of 0, which is fully transparent black, is treated as absent
	 * and returns defaultColor, as do wrong lengths, null and non-numeric entries.
	 */
	public static int parseColor(JSONArray data, int defaultColor) {
		try {
			if (data != null && data.length() == 4) {
				int r = Math.min(Math.max(data.getInt(0), 0), 255);
				int g = Math.min(Math.max(data.getInt(1), 0), 255);
				int b = Math.min(Math.max(data.getInt(2), 0), 255);
				int a = Math.min(Math.max(data.getInt(3), 0), 255);

				int c = Color.argb(a, r, g, b);
				if (c != 0) {
					return c;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return defaultColor;
	}

    public static String formatIso(Date date) {
        // Output follows the pattern year-month-day, 'T', hour:minute:second.millis and a literal
        // Z, rendered in GMT.
        return isoFormat.format(date);
    }

    public static Date parseIso(String date) {
        return parseIsoOr(date, new Date(0));
    }

    /**
     * Reads fixed positions: year 0-4, month 5-7, day 8-10, hour 11-13, minute 14-16, second
     * 17-19. Anything after the seconds, such as fractions or a zone suffix, is ignored and the
     * time is taken as GMT. Short strings, null and non-digits all land in the catch and yield
     * defaultDate.
     */
    public static Date parseIsoOr(String date, Date defaultDate) {
        try {
            int year = Integer.parseInt(date.substring(0, 4));
            // Calendar months are zero-based, so "04" becomes 3.
            int month = Integer.parseInt(date.substring(5, 7)) - 1;
            int day = Integer.parseInt(date.substring(8, 10));
            int hour = Integer.parseInt(date.substring(11, 13));
            int minute = Integer.parseInt(date.substring(14, 16));
            int second = Integer.parseInt(date.substring(17, 19));

            utcCalendar.set(year, month, day, hour, minute, second);

            // The calendar is lenient: out-of-range fields roll over silently
            if (utcCalendar.get(Calendar.YEAR) != year ||
                    utcCalendar.get(Calendar.MONTH) != month ||
                    utcCalendar.get(Calendar.DAY_OF_MONTH) != day ||
                    hour < 0 || hour > 23 ||
                    minute < 0 || minute > 59 ||
                    second < 0 || second > 59) {
                // Example: day 31 in month index 3 rolls over to the first of the next month, so
                // the month read back differs and the default is returned.
                return defaultDate;
            }

            return utcCalendar.getTime();
        } catch (Exception e) {
            return defaultDate;
        }
    }

	/**
	 * Shows one of the three fixed category views per entry in cats, up to three, and hides the
	 * rest; the names themselves are not written.
	 */
	public static void showCategories(Context context, View view, String[] cats) {
		Integer[] views = new Integer[] { R.id.cat1, R.id.cat2, R.id.cat3 };

		for (int i = 0; i < views.length; i++) {
			View categoryView = view.findViewById(views[i]);

			if (cats.length > i) {
				categoryView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
				categoryView.setVisibility(View.VISIBLE);
			} else {
				categoryView.setVisibility(View.GONE);
			}
		}
	}

    public static char indexLetter(String name) {
        // Returns the upper-cased first character only when it appears in letters, so "apple"
        // gives 'A', while digits, punctuation, null or an empty name give '#'.
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZU\u00dc\u00c9\u00c5\u00c4\u00d6";
        if (name != null && !name.isEmpty()) {
            char letter = name.toUpperCase().charAt(0);
            if (letters.contains("" + letter)) {
                return letter;
            }
        }

        return '#';
    }
}
