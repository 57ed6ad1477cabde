/*
 * One-method callback that maps a value to another of the same type.
 */
package com.daldanix.base;

public interface Block<T> {
    T call(T obj);
}
