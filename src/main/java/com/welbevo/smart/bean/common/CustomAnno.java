package com.welbevo.smart.bean.common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * Description 自定义注解 用于反射得到该字段的注解
 * </p>
 */
@Documented
@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface CustomAnno {

    /**
     * 是否可为null
     *
     * @return
     */
    boolean isCanNull() default true;

    /**
     * 是否可置空
     *true 或null
     * @return
     */
    boolean isCanEmpty() default true;

    /**
     * 是否可覆盖
     * @return
     */
    boolean canOverwrite() default true;


}
