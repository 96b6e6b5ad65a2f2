/*
 * Stand-in for the host platform's property annotation, read by its property views.
 */
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This stub lacks the platform annotation's name and description members.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    boolean viewable() default false;

    boolean editable() default false;

    boolean updatable() default false;

    boolean hidden() default false;

    boolean password() default false;

    int order() default Integer.MAX_VALUE;

    String category() default "";

    Class<?> valueTransformer() default Object.class;

    PropertyLength length() default PropertyLength.LINE;
}
