/*
 * Stand-in for the host platform's annotation of a property read from the server on demand.
 */
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface LazyProperty {
    Class<? extends IPropertyCacheValidator<?>> cacheValidator();
}
