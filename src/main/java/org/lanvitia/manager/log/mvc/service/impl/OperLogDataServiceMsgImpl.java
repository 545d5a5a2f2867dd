/*
 * Builds operate-log messages for data services and their groups. Add and delete messages gather
 * service names by group name, with group id "-1" mapped to a fixed default-node label and other
 * ids resolved through the group repository. The OpLog detail pattern is then formatted once per
 * group, with the group name as {0} and the names joined by 、 as {1}. Group add or edit messages
 * pick the edit or add label from the presence of an id parameter, and group delete messages list
 * that group's services. The type code is the annotation's own.
 */
package org.lanvitia.manager.log.mvc.service.impl;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.lanvitia.manager.base.aop.OpLog;
import org.lanvitia.manager.base.context.SpringContextHolder;
import org.lanvitia.manager.log.mvc.service.IOperLogMsgService;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceGroupDao;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceGroupEntity;

@Service
public class OperLogDataServiceMsgImpl implements IOperLogMsgService {
    final TbDataServiceGroupDao groupDao;
    final TbDataServiceDao dataServiceDao;

    public OperLogDataServiceMsgImpl(TbDataServiceGroupDao groupDao, TbDataServiceDao dataServiceDao) {
        this.groupDao = groupDao;
        this.dataServiceDao = dataServiceDao;
    }

    /**
     * Reads "datas", a JSON array of services (register/mult.do), or else the one service sent as
     * its own parameters (register.do); the message repeats the detail pattern once per group, in
     * first-seen order.
     */
    @Override
    public String getAddMsg(OpLog opLog, Map paramMap) {
        String[] data = (String[]) paramMap.get("datas");
        if (data == null) {
            TbDataServiceEntity one = new TbDataServiceEntity();
            // For a single-service request, groupId and name are wrapped into a one-element JSON
            // array, so the parse below handles both request shapes the same way.
            one.setGroupId(((String[]) paramMap.get("groupId"))[0]);
            one.setName(((String[]) paramMap.get("name"))[0]);
            data = new String[]{JSON.toJSONString(new TbDataServiceEntity[]{one})};
        }
        // Only the first value of the datas parameter is parsed.
        List<TbDataServiceEntity> dataServiceEntities = JSON.parseArray(data[0], TbDataServiceEntity.class);
        Map<String, List<String>> dataMap = new LinkedHashMap<>();
        // Caches group names by id for the length of this call, so repeated groups are not looked
        // up again.
        Map<String, String> groupIdNameMap = new HashMap<>();
        dataServiceEntities.forEach(
                item -> {
                    String groupName;
                    if (item.getGroupId().equals("-1")) {
                        groupName = "默认节点";
                    } else {
                        if (groupIdNameMap.containsKey(item.getGroupId())) {
                            groupName = groupIdNameMap.get(item.getGroupId());
                        } else {
                            // A group id with no row yields an empty entity. Its name and the
                            // cache key are then read from that entity, not from the requested id.
                            TbDataServiceGroupEntity group = groupDao.findById(item.getGroupId()).orElse(new TbDataServiceGroupEntity());
                            groupName = group.getName();
                            groupIdNameMap.put(group.getId(), groupName);
                        }
                    }


                    // The LinkedHashMap keeps groups in the order their first service appears. For
                    // example, services A(g1), B(g2), C(g1) give g1→[A, C] and g2→[B].
                    if (!dataMap.containsKey(groupName)) {
                        dataMap.put(groupName, new ArrayList<>());
                    }
                    List<String> names = dataMap.get(groupName);
                    names.add(item.getName());
                    dataMap.put(groupName, names);
                }
        );
        StringBuilder sb = new StringBuilder();
        dataMap.forEach(
                (key, val) -> {
                    // The per-group messages are concatenated with no separator. With a detail of
                    // "{0}: {1}", the example above yields "g1: A、Cg2: B".
                    sb.append(MessageFormat.format(opLog.detail(), key, String.join("、", val)));
                }
        );
        return sb.toString();
    }

    @Override
    public String getDelMsg(OpLog opLog, Map paramMap) {
        // ids is one comma-separated value, and only the first array element is read.
        String ids = ((String[]) paramMap.get("ids"))[0];
        // The repositories are fetched from the Spring context. Inside this method, the local
        // dataServiceDao shadows the injected field of the same name.
        TbDataServiceDao dataServiceDao = SpringContextHolder.getBean(TbDataServiceDao.class);
        TbDataServiceGroupDao dataServiceGroupDao = SpringContextHolder.getBean(TbDataServiceGroupDao.class);
        List<TbDataServiceEntity> dataServiceEntities = dataServiceDao.findByIds(ids.split(","));

        // A null result from findByIds gives no message. An empty list instead gives an empty
        // string, because no group is formatted.
        if (dataServiceEntities == null) {
            return null;
        }
        Map<String, List<String>> dataMap = new LinkedHashMap<>();
        dataServiceEntities.forEach(
                item ->
                {
                    String groupName;
                    if (item.getGroupId().equals("-1")) {
                        groupName = "默认节点";
                    } else {
                        // Unlike getAddMsg, there is no per-call cache here: each service in a
                        // non-default group triggers its own group lookup.
                        TbDataServiceGroupEntity group = dataServiceGroupDao.findById(item.getGroupId()).orElse(new TbDataServiceGroupEntity());
                        groupName = group.getName();
                    }

                    if (!dataMap.containsKey(groupName)) {
                        dataMap.put(groupName, new ArrayList<>());
                    }
                    List<String> names = dataMap.get(groupName);
                    names.add(item.getName());
                    dataMap.put(groupName, names);
                }
        );
        StringBuilder sb = new StringBuilder();
        dataMap.forEach(
                (key, val) -> {
                    sb.append(MessageFormat.format(opLog.detail(), key, String.join("、", val)));
                }
        );
        return sb.toString();
    }

    @Override
    public Integer getType(OpLog opLog, Map paramMap) {
        return opLog.opType().getCode();
    }

    @Override
    public String getAddGroupMsg(OpLog opLog, Map paramMap) {
        String detail = opLog.detail();
        String opStr;
        // The mere presence of the id key, even with an empty value, selects the edit label. Only
        // its absence selects the add label.
        if (paramMap.containsKey("id")) {
            opStr = "修改";
        } else {
            opStr = "新增";
        }
        String name = ((String[]) paramMap.get("name"))[0];
        return MessageFormat.format(detail, opStr, name);
    }

    @Override
    public String getDelGroupMsg(OpLog opLog, Map paramMap) {
        String id = ((String[]) paramMap.get("id"))[0];
        // An unknown group id yields null, so no message is produced.
        TbDataServiceGroupEntity group = groupDao.findById(id).orElse(null);
        if (group == null) {
            return null;
        }

        // Names are joined by a plain comma here, unlike the 、 used in the service messages. A
        // group with no services leaves {1} empty.
        List<TbDataServiceEntity> dataServiceEntities = dataServiceDao.findByGroupId(id);
        List<String> names = new LinkedList<>();
        dataServiceEntities.forEach(item -> names.add(item.getName()));
        String detail = opLog.detail();
        return MessageFormat.format(detail, group.getName(), String.join(",", names));

    }
}
