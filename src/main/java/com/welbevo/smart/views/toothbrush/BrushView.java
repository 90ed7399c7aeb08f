/*
 * Because showElapsedTime arrives off the main thread, implementations must post to the main
 * thread before touching views.
 */
package com.welbevo.smart.views.toothbrush;

import com.welbevo.smart.views.BaseView;

/**
 * The brushing screen as BrushTimerPresenter drives it. showElapsedTime comes from the timer
 * thread.
 */
public interface BrushView extends BaseView {

    void showElapsedTime(int seconds);

    void onStepChanged(int step);

    void submitBrushRecord();

    void onRecordSaved();
}
