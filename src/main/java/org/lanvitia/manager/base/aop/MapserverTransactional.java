/*
 * Runtime-retained marker annotation that MapserverTransactionAspect looks for to roll back work
 * when a method throws.
 */
package org.lanvitia.manager.base.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface MapserverTransactional {
}
