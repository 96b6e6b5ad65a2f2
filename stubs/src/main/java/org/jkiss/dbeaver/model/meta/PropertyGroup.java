/*
 * Stand-in for the host platform's annotation of a getter whose result holds more properties.
 */
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyGroup {
    String category() default "";
}
