/*
 * Declares a one-method callback that passes an integer result to its implementer.
 */
package com.welbevo.smart.utils;

public interface ResultListener {
    void onResult(int result);
}
