/*
 * Method-level shortcut for a @RequestMapping that accepts both GET and POST.
 */
package org.lanvitia.manager.base.response;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 同时接收 GET 与 POST 请求
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@RequestMapping(method = {RequestMethod.GET, RequestMethod.POST})
public @interface PostAndGetMapping {

    // AliasFor forwards value and produces to RequestMapping, so @PostAndGetMapping("/x") maps /x;
    // other RequestMapping attributes cannot be set through it.
    @AliasFor(annotation = RequestMapping.class)
    String[] value() default {};

    @AliasFor(annotation = RequestMapping.class)
    String[] produces() default {};
}
