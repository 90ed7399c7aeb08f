/*
 * Serializable holder of one photo's original path, so lists of it can travel as Intent extras.
 */
package com.zenrelio.imagepicker.model;

import java.io.Serializable;

/**
 * 一张图片（原图路径）
 */
public class PhotoModel implements Serializable {
    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
