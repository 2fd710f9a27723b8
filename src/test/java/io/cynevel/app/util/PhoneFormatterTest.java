/*
 * Checks that a local number and an international number with spaces both become the same +46
 * form, and that a short number yields an empty string.
 */
package io.cynevel.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PhoneFormatterTest {

    @Test
    public void formatsLocalAndInternationalNumbersAndRejectsOthers() {
        assertEquals("+46701234567", PhoneFormatter.formatPhone("46", "070-123 45 67"));
        assertEquals("+46701234567", PhoneFormatter.formatPhone("46", "+46 70 123 45 67"));
        assertEquals("", PhoneFormatter.formatPhone("46", "12345"));
    }
}
