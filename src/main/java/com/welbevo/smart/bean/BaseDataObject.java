/*
 * Base fields shared by beans kept in local tables: _id matches the autoincrement row key column
 * and id the separate id column in the subclasses' CREATE TABLE strings, while appId is marked as
 * not overwritable.
 */
package com.welbevo.smart.bean;

import com.welbevo.smart.bean.common.CustomAnno;

import java.io.Serializable;

/**
 * <p>
 * Description 用于IOT数据持久化
 * </p>
 */
public class BaseDataObject implements Serializable {

    /**
     * 用于作区分数据库数据来源
     */
    @CustomAnno(canOverwrite = false)
    public int appId;

    public String recordTime;

    public int _id;

    public Long id;

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
