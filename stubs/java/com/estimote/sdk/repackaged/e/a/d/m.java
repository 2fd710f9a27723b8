// Stand-in for the Estimote Android SDK (not served on a public registry): the path-parameter annotation of the
// SDK's repackaged REST client (obfuscated name used by the callers).
package com.estimote.sdk.repackaged.e.a.d;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface m {
    String a();
}
