package com.welbevo.smart.presenter;

/**
 * Interface for a progress view
 */
public interface ProgressView {

    /*Show progress*/
    void showProgress();

    /*Show result*/
    void showResult(int resultId);

    /*Hide progress*/
    void hideProgress();

    /*Hide result with type*/
    void hideResult(int type);
}
