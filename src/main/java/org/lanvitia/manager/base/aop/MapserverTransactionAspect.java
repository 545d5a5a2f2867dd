/*
 * Rolls back the task chain held by MapserverTransactionManager whenever a method in a class
 * annotated with MapserverTransactional throws an Exception, then releases the manager.
 */
package org.lanvitia.manager.base.aop;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.lanvitia.manager.base.task.MapserverTransactionManager;

/**
 * 在调用MapserverTransactional注解方法之后，捕获异常并进行回滚
 */
@Aspect
@Component
public class MapserverTransactionAspect {
    private Logger logger = LoggerFactory.getLogger(getClass());


    @Pointcut("@within(org.lanvitia.manager.base.aop.MapserverTransactional)")
    private void pointcut() {

    }

    @AfterThrowing(pointcut = "pointcut()", throwing = "e")
    public void handleThrowing(JoinPoint joinPoint, Exception e) {
        MapserverTransactionManager.getTaskChain().rollback();
        MapserverTransactionManager.release();
    }
}
