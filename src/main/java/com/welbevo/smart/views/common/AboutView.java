/*
 * Both callbacks are no-ops by default, so screens override only what they need.
 */
package com.welbevo.smart.views.common;

/**
 * Screens fed by AboutPresenter.
 */
public interface AboutView {

    default void setVersionText(String versionText) {
    }

    default void onValueSelected(String value) {
    }
}
