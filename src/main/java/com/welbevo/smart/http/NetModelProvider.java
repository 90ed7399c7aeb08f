package com.welbevo.smart.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class NetModelProvider {
    private static Map<Integer, HttpApi> netModels;

    private static final int DEFAULT_TYPE = 3;

    /**
     * Returns a new model, bound and enabled. A model has one listener slot, so each requester
     * gets its own and its replies reach it.
     */
    public static HttpApi provideHttpApi(Context context) {
        HttpApi netModel = new BaseNetModel(context);
        netModel.bind(context);
        return netModel;
    }

    /**
     * Keeps one cached model per priority value, rebound on every call.
     */
    public static HttpApi getByType(Context context, int priority) {
        if (netModels == null) {
            netModels = new HashMap<>();
        }

        HttpApi netModel = netModels.get(priority);
        if (netModel == null) {
            netModel = new BaseNetModel(context);
            netModels.put(priority, netModel);
        }
        netModel.bind(context);
        return netModel;
    }
}
