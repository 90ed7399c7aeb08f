/*
 * Album entry with a name, a photo count, a cover path and a checked flag. increaseCount adds one,
 * so a count can be built up photo by photo.
 */
package com.zenrelio.imagepicker.model;

/**
 * 相册：名称、图片数、封面路径、是否选中
 */
public class Album {
    private String name;
    private int count;
    private String coverPath;
    private boolean isChecked;

    public Album(String name, int count, String coverPath, boolean isChecked) {
        this.name = name;
        this.count = count;
        this.coverPath = coverPath;
        this.isChecked = isChecked;
    }

    /**
     * Leaves the album unchecked.
     */
    public Album(String name, int count, String coverPath) {
        this(name, count, coverPath, false);
    }

    public void increaseCount() {
        count++;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
