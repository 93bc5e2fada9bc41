/*
 * Method annotation kept at runtime so reflection can read it; it carries a priority that defaults
 * to NORMAL.
 */
package me.nordavio.discordsynthesis.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
    ListenerPriority priority() default ListenerPriority.NORMAL;
}
