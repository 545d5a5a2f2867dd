/*
 * Builds operate-log messages for vector services. The add message comes from a JSON metadata
 * parameter, and the delete message lists the names of the services found by comma-separated ids.
 * The type code is the annotation's own, and both group-message methods return null.
 */
package org.lanvitia.manager.log.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.lanvitia.manager.base.aop.OpLog;
import org.lanvitia.manager.log.mvc.service.IOperLogMsgService;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;

@Service
public class OperLogVectorServiceMsgImpl implements IOperLogMsgService {
    final TbVectorServiceDao serviceDao;

    public OperLogVectorServiceMsgImpl(TbVectorServiceDao serviceDao) {
        this.serviceDao = serviceDao;
    }

    @Override
    public String getAddMsg(OpLog opLog, Map paramMap) {
        // Only the first value of the meteData parameter is read, and it is parsed as a JSON
        // object.
        String metaData = ((String[]) paramMap.get("meteData"))[0];
        JSONObject jMetaData = JSON.parseObject(metaData);
        String tempServiceId = jMetaData.getString("tempServiceId");
        String msg = null;
        // An add message is produced only when tempServiceId is non-empty; its {0} is filled with
        // newServiceName. Otherwise null is returned.
        if (StringUtils.isNotEmpty(tempServiceId)) {
            String serviceName = jMetaData.getString("newServiceName");
            msg = MessageFormat.format(opLog.detail(), serviceName);
        }
        return msg;
    }

    @Override
    public String getDelMsg(OpLog opLog, Map paramMap) {
        String ids = ((String[]) paramMap.get("ids"))[0];
        // ids is one comma-separated value, so "a,b" looks up a and b in a single query. The names
        // found are joined by 、 into {0}.
        List<TbVectorServiceEntity> vectorServiceEntities = (List<TbVectorServiceEntity>) serviceDao.findAllById(Arrays.asList(ids.split(",")));
        if (vectorServiceEntities == null) {
            return null;
        }

        List<String> names = new ArrayList<>();
        vectorServiceEntities.forEach(item -> {
            names.add(item.getName());
        });

        return MessageFormat.format(opLog.detail(), String.join("、", names));
    }

    @Override
    public Integer getType(OpLog opLog, Map paramMap) {
        return opLog.opType().getCode();
    }

    @Override
    public String getAddGroupMsg(OpLog opLog, Map paramMap) {
        return null;
    }

    @Override
    public String getDelGroupMsg(OpLog opLog, Map paramMap) {
        return null;
    }

}
