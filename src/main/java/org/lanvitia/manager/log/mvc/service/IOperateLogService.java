/*
 * Service contract for saving one operate-log record and for paged, filtered and sorted queries
 * over stored records.
 */
package org.lanvitia.manager.log.mvc.service;

import org.springframework.data.domain.Page;
import org.lanvitia.manager.log.mvc.dto.OperateLog;

public interface IOperateLogService {
    OperateLog addOne(OperateLog operateLog);

    Page<OperateLog> queryOperateLogByFilter(String filterParam, String sortParam, int start, int limit);

}
