/*
 * Stand-in for the host platform's check whether a lazy property is already read.
 */
package org.jkiss.dbeaver.model.meta;

public interface IPropertyCacheValidator<T> {
    boolean isPropertyCached(T object, Object propertyId);
}
