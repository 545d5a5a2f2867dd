/*
 * Contract for building operate-log text from an OpLog annotation and a request parameter map,
 * together with the type code to record. Implementations read each map value as a String array.
 */
package org.lanvitia.manager.log.mvc.service;

import java.util.Map;

import org.lanvitia.manager.base.aop.OpLog;

public interface IOperLogMsgService {
    String getAddMsg(OpLog opLog, Map paramMap);

    String getDelMsg(OpLog opLog, Map paramMap);

    Integer getType(OpLog opLog, Map paramMap);

    String getAddGroupMsg(OpLog opLog, Map paramMap);

    String getDelGroupMsg(OpLog opLog, Map paramMap);
}
