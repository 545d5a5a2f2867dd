/*
 * Marks a method for operation logging by OpLogAspect, with a name, detail text and operation
 * type; runtime retention lets the aspect read these values, and opType picks which message
 * service and message method build the log text.
 */
package org.lanvitia.manager.base.aop;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.lanvitia.manager.log.mvc.bean.OpTypeEnum;

@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface OpLog {
    /**
     * 操作名称
     *
     * @return
     */
    String name() default "";

    /**
     * 操作的详细信息
     *
     * @return
     */
    String detail() default "";

    /**
     * 操作类型
     *
     * @return
     */
    OpTypeEnum opType() default OpTypeEnum.DATA_ADD_GROUP;

}
