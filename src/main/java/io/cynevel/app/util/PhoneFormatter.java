/*
 * Normalises a phone number to international form with a leading plus, or returns an empty string
 * when the digits fit neither accepted shape.
 */
package io.cynevel.app.util;

public class PhoneFormatter {

    public static String formatPhone(String callingCode, String phoneNumber) {
        phoneNumber = phoneNumber.replaceAll( "[^\\d]", "" );

        if (phoneNumber.startsWith("0") && phoneNumber.length() == 10) {
            // Example with callingCode "46": "070-123 45 67" strips to ten digits "0701234567" and
            // becomes "+46701234567".
            return "+" + callingCode + phoneNumber.substring(1, phoneNumber.length());
        }

        // Eleven digits already starting with the calling code just get a plus; every other length
        // or shape returns "".
        if (phoneNumber.startsWith(callingCode) && phoneNumber.length() == 11) {
            return "+" + phoneNumber;
        }

        return "";
    }
}
