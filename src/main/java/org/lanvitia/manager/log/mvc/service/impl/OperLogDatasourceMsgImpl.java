/*
 * Builds operate-log messages for data sources. The add or edit label depends on whether the id
 * parameter is blank, and a delete produces one formatted detail per data source found. The type
 * code turns a data-source add into an update when a non-blank id is sent. Both group-message
 * methods return null.
 */
package org.lanvitia.manager.log.mvc.service.impl;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.lanvitia.manager.base.aop.OpLog;
import org.lanvitia.manager.datasource.datasource.mvc.dao.TbDataSourceDao;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;
import org.lanvitia.manager.log.mvc.bean.OpTypeEnum;
import org.lanvitia.manager.log.mvc.service.IOperLogMsgService;

@Service
public class OperLogDatasourceMsgImpl implements IOperLogMsgService {

    final TbDataSourceDao dataSourceDao;

    public OperLogDatasourceMsgImpl(TbDataSourceDao dataSourceDao) {
        this.dataSourceDao = dataSourceDao;
    }

    @Override
    public String getAddMsg(OpLog opLog, Map paramMap) {
        String id = ((String[]) paramMap.get("id"))[0];
        String name = ((String[]) paramMap.get("name"))[0];
        String msg = null;
        // A blank id means a new data source; any non-blank id means an edit of an existing one.
        if (StringUtils.isBlank(id)) {
            msg = MessageFormat.format(opLog.detail(), "新增", name);
        } else {
            msg = MessageFormat.format(opLog.detail(), "修改", name);
        }
        return msg;
    }

    @Override
    public String getDelMsg(OpLog opLog, Map paramMap) {
        // "ids" as delete.do reads it: the values joined, then split on commas.
        String[] ids = StringUtils.join((String[]) paramMap.get("ids"), ",").split(",");
        List<TbDatasourceEntity> datasourceEntities = dataSourceDao.findByIds(Arrays.asList(ids));
        // A null lookup gives no message, while an empty list gives an empty string.
        if (datasourceEntities == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Each data source found contributes its own formatted detail, and the results are
        // concatenated with no separator.
        datasourceEntities.forEach(
                item ->
                {
                    sb.append(MessageFormat.format(opLog.detail(), item.getName()));
                }
        );
        return sb.toString();
    }

    @Override
    public Integer getType(OpLog opLog, Map paramMap) {
        // Mirrors getAddMsg: an add request that carries a non-blank id is recorded as
        // DATASOURCE_UPDATE, so the type code and the message agree.
        if (opLog.opType().equals(OpTypeEnum.DATASOURCE_ADD)) {
            String id = ((String[]) paramMap.get("id"))[0];
            if (StringUtils.isNotBlank(id)) {
                return OpTypeEnum.DATASOURCE_UPDATE.getCode();
            }
            return opLog.opType().getCode();
        } else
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
