/*
 * Base for list items that carry sortLetters, the leading letter used to group and order them in a
 * letter-indexed list.
 */
package com.welbevo.smart.bean.common;

/**
 * 继承该类表示需要显示导航效果
 * <p>
 * Description
 * </p>
 */
public class BaseLetterItem {

    public String sortLetters;  //显示数据拼音的首字母

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
