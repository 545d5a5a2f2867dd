/*
 * Picks the most readable text from a JAXBException: linked cause message, own message, then
 * toString.
 */
package org.lanvitia.manager.service.update.mvc.utils;

import javax.xml.bind.JAXBException;

/**
 * 异常信息
 */
public class ExceptionUtil {

    /**
     * JAXB 异常的可读信息：解析错误的信息在其关联异常中
     */
    public static String getJAXBErrMsg(JAXBException e) {
        Throwable linked = e.getLinkedException();
        if (linked != null && linked.getMessage() != null) {
            return linked.getMessage();
        }
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
