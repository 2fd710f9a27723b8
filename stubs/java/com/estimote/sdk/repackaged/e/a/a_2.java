// Stand-in for the Estimote Android SDK (not served on a public registry): the HTTP callback type of the
// SDK's repackaged REST client (obfuscated name used by the callers; only named as a type).
package com.estimote.sdk.repackaged.e.a;

public interface a_2<T> {
}
