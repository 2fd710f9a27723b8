// Stand-in for ActiveAndroid (com.activeandroid, not served on Maven Central): type checks.
package com.activeandroid.util;

import com.activeandroid.Model;

public final class ReflectionUtils {
    public static boolean isModel(Class<?> type) {
        // Abstract subclasses pass here; ActiveAndroid rejects abstract classes.
        return isSubclassOf(type, Model.class) && !type.equals(Model.class);
    }

    public static boolean isSubclassOf(Class<?> type, Class<?> superClass) {
        return superClass.isAssignableFrom(type);
    }
}
