/*
 * Keeps the Spring ApplicationContext in a static field so code outside the container can fetch
 * beans and publish events. Spring sets the field through setApplicationContext, where the first
 * context wins, and clears it through destroy. Every getter checks the field first with
 * assertContextInjected and throws IllegalStateException while it is null. The two-argument
 * getBean chooses between several implementations of a type by bean name.
 */
package org.lanvitia.manager.base.context;

import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 以静态变量保存Spring ApplicationContext, 可在任何代码任何地方任何时候中取出ApplicaitonContext.
 * 
 */
@Component
@Lazy(false)
public class SpringContextHolder implements ApplicationContextAware, DisposableBean {

    /**
     * Shared by all instances and static callers; it is null until the first context is injected,
     * and null again after destroy.
     */
    private static ApplicationContext applicationContext = null;

    private static Logger LOGGER = LoggerFactory.getLogger(SpringContextHolder.class);

    /**
     * 取得存储在静态变量中的ApplicationContext.
     */
    public static ApplicationContext getApplicationContext() {
        assertContextInjected();
        return applicationContext;
    }

    /**
     * 从静态变量ApplicationContext中取得Bean, 自动转型为所赋值对象的类型.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getBean(String name) {
        LOGGER.debug("从SpringContextHolder中取出Bean:" + name);
        assertContextInjected();
        return (T) applicationContext.getBean(name);
    }

    /**
     * 从静态变量ApplicationContext中取得Bean, 自动转型为所赋值对象的类型.
     */
    public static <T> T getBean(Class<T> requiredType) {
        assertContextInjected();
        return applicationContext.getBean(requiredType);
    }

    /**
     * [地图接口扩展]
     * @param requiredType 父类型
     * <p/>
     * 1.如果 requiredType 只有一个实现类，则按 defaultBeanId 获取
     * 2.如果 requiredType 有多个实现类，则获取第一个 ID 与 defaultBeanId 不同的实现类
     * 3.如果 requiredType 没有实现类，则返回 null
     * <p/>
     * @param defaultBeanId 默认实现类的 ID
     * @param <T>
     * @return
     */
    public static <T> T getBean(Class<T> requiredType, String defaultBeanId) {
        if (StringUtils.isEmpty(defaultBeanId))
            throw new RuntimeException("缺少默认实现名称参数");
        if (requiredType == null)
            throw new RuntimeException("缺少类型参数");
        assertContextInjected();
        Map<String, T> beans = applicationContext.getBeansOfType(requiredType);
        if (beans == null || beans.keySet().isEmpty())
            return null;
        // With a single implementation, the bean is looked up by defaultBeanId rather than taken
        // from the map, so that name must be the one registered.
        if (beans.keySet().size() == 1)
            return getBean(defaultBeanId);
        // 存在多个实现类时不能按类型获取，改为按名称逐个查找
        String[] names = applicationContext.getBeanNamesForType(requiredType);
        // Returns the first name from getBeanNamesForType that differs from the default; for names
        // a, b and c with default a, this yields b.
        for (String name : names) {
            if (!ObjectUtils.equals(name, defaultBeanId)) {
                return getBean(name);
            }
        }
        return null;
    }

    /**
     * 清除SpringContextHolder中的ApplicationContext为Null.
     */
    public static void clearHolder() {
        LOGGER.debug("清除SpringContextHolder中的ApplicationContext:" + applicationContext);
        applicationContext = null;
    }

    /**
     * 发布事件： 先找到 Root 根容器，然后调用其 publishEvent
     */
    public static void publishEvent(ApplicationEvent event) {
        // Climbs the parent chain to the root, for example from a web context to its root context,
        // so listeners defined only in child contexts do not receive the event.
        ApplicationContext ctx = SpringContextHolder.applicationContext, parent = ctx.getParent();
        while (parent != null) {
            ctx = parent;
            parent = parent.getParent();
        }
        ctx.publishEvent(event);
    }

    /**
     * 实现ApplicationContextAware接口, 注入Context到静态变量中.
     */
    public void setApplicationContext(ApplicationContext applicationContext) {
        // The first injected context is kept; any later call, such as one from a child context,
        // only logs a warning.
        if (SpringContextHolder.applicationContext != null) {
            LOGGER.warn("SpringContextHolder中的ApplicationContext使用根context");
            return;
        } else
            SpringContextHolder.applicationContext = applicationContext;
    }

    /**
     * 实现DisposableBean接口, 在Context关闭时清理静态变量.
     */
    public void destroy() throws Exception {
        // After clearing, getter calls throw IllegalStateException until a context is injected
        // again.
        SpringContextHolder.clearHolder();
    }

    /**
     * 检查ApplicationContext不为空.
     */
    private static void assertContextInjected() {
        if (applicationContext == null) {
            throw new IllegalStateException("applicaitonContext属性未注入, 请在applicationContext" + ".xml中定义SpringContextHolder.");
        }
    }

}
