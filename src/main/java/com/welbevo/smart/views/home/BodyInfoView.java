/*
 * One callback receives height and weight, both already as text.
 */
package com.welbevo.smart.views.home;

/**
 * The body card fed by BodyInfoPresenter.
 */
public interface BodyInfoView {

    void showBodyInfo(String height, String weight);
}
