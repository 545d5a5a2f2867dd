/*
 * Saves operate-log records and answers paged queries over them. A query turns the filter string
 * into a QuerySpecification and the sort string into a Sort, then fetches one page. It collects
 * the distinct user ids on that page, loads those users in one batch and writes each record's
 * username in place before returning the page. The class is @Transactional, so the whole query,
 * including the username fill-in, runs in one transaction.
 */
package org.lanvitia.manager.log.mvc.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.auth.mvc.dao.TbUserDao;
import org.lanvitia.manager.auth.mvc.dto.TbUserEntity;
import org.lanvitia.manager.auth.mvc.utils.LoginUtils;
import org.lanvitia.manager.base.orm.query.QueryParamUtil;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.log.mvc.dao.OperateLogRepository;
import org.lanvitia.manager.log.mvc.dto.OperateLog;
import org.lanvitia.manager.log.mvc.service.IOperateLogService;

@Service
@Transactional
public class OperateLogServiceImpl implements IOperateLogService {

    final OperateLogRepository operateLogDao;
    final TbUserDao userDao;

    public OperateLogServiceImpl(OperateLogRepository operateLogDao,
                                 TbUserDao userDao) {
        this.operateLogDao = operateLogDao;
        this.userDao = userDao;
    }

    /**
     * 添加记录日志
     *
     * @param operateLog OperateLog
     */
    @Override
    public OperateLog addOne(OperateLog operateLog) {
        return operateLogDao.save(operateLog);
    }

    /**
     * 查询操作日志
     *
     * @param filterParam String
     * @param sortParam   String
     * @param start       int
     * @param limit       int
     */
    @Override
    public Page<OperateLog> queryOperateLogByFilter(String filterParam, String sortParam, int start, int limit) {
        QuerySpecification querySpecification = null;
        // A blank filter leaves the specification null, which Spring Data's findAll treats as no
        // restriction.
        if (StringUtils.isNotBlank(filterParam)) {
            querySpecification = new QuerySpecification(filterParam);
        }

        // start is the zero-based page number given to PageRequest.of, not a row offset. For
        // example, start 2 with limit 10 returns rows 20–29.
        Page<OperateLog> pageResult = operateLogDao.findAll(querySpecification,
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));

        List<String> userIds = new ArrayList<>();
        pageResult.getContent().forEach(
                item ->
                {
                    // Records of the unknown user are left out of the lookup; ids are
                    // de-duplicated before one batch query.
                    if (!item.getUserId().equals(LoginUtils.UNKNOWN_USER_ID)) {
                        if (!userIds.contains(item.getUserId())) {
                            userIds.add(item.getUserId());
                        }
                    }
                }
        );
        List<TbUserEntity> userEntities = (List<TbUserEntity>) userDao.findAllById(userIds);
        // Maps user id to username. Ids with no user row are absent from the map, so their records
        // get a null username below.
        Map<String, String> userMap = userEntities.stream().collect(Collectors.toMap(TbUserEntity::getId, p -> p.getUsername()));
        // Usernames are set on the returned page's own records, so the caller receives them
        // without a second pass.
        for (OperateLog log : pageResult.getContent()) {
            if (log.getUserId().equals(LoginUtils.UNKNOWN_USER_ID)) {
                log.setUsername("未知用户");
            } else {
                log.setUsername(userMap.get(log.getUserId()));
            }

        }
        return pageResult;
    }
}
