// Stand-in for ActiveAndroid (com.activeandroid, not served on Maven Central): marks a stored field.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * Only FAIL and REPLACE here; ActiveAndroid also has ROLLBACK, ABORT and IGNORE.
     */
    enum ConflictAction { FAIL, REPLACE }

    String name() default "";

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /** Groups of columns that are unique together; onUniqueConflicts holds each group's action. */
    String[] uniqueGroups() default {};

    ConflictAction[] onUniqueConflicts() default {};
}
