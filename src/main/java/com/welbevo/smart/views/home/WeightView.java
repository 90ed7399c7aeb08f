/*
 * Receives the weight as text, and the intents the presenter wants launched.
 */
package com.welbevo.smart.views.home;

import android.content.Intent;

/**
 * The home card fed by WeightPresenter.
 */
public interface WeightView {

    void onDataLoaded(String weight);

    void startIntent(Intent intent);
}
