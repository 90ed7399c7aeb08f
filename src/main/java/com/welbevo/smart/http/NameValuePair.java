/*
 * Declares a pair of strings, a name and a value, which the request methods take as params and
 * headers.
 */
package com.welbevo.smart.http;

/**
 * A read-only name and value pair; implementations supply both strings.
 */
public interface NameValuePair {
    public abstract String getName();

    public abstract String getValue();
}
