// Stand-in for the Estimote Android SDK (not served on a public registry): the path-parameter annotation of the
// SDK's repackaged REST client, Retrofit 1.9.0.
package com.estimote.sdk.repackaged.retrofit_v1_9_0.retrofit.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Path {
    /**
     * Retrofit 1.9 also has encode, default true.
     */
    String value();
}
