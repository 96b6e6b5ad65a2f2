/*
 * Stand-in for the host platform's consumer that may throw a checked exception.
 */
package org.jkiss.utils.function;

@FunctionalInterface
public interface ThrowableConsumer<T, E extends Throwable> {

    void accept(T value) throws E;
}
