/*
 * Creates a new BaseNetModel for the given context and binds it, so it is ready for requests.
 */
package com.welbevo.smart.http;

import android.content.Context;

public class NetModelFactory {
    private static final int DEFAULT_TYPE = 3;

    public static HttpApi createHttpApi(Context context) {
        HttpApi netModel = new BaseNetModel(context);
        netModel.bind(context);
        return netModel;
    }
}
