/*
 * Adds a numeric id to the common reply fields.
 */
package com.welbevo.smart.bean.common;

import java.io.Serializable;

/**
 *
 * <p>
 * Description 包含ID的结果集
 * </p>
 */

public class BaseResponseIdBean extends BaseResponseBean implements Serializable {

    public long id;
}
