/*
 * Finds views under one root; the cast is unchecked, so a wrong type fails at the caller's
 * assignment.
 */
package com.welbevo.smart.utils;

import android.view.View;

public class ViewFinder {
    private final View root;

    public ViewFinder(View root) {
        this.root = root;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        return (T) root.findViewById(id);
    }
}
