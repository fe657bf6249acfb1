/*
 * Single-method callback that hands one result value of type T back to its caller.
 */
package com.lonn.core.utils;

public interface ResultCallback<T> {
    void onResult(T pCallbackValue);
}
