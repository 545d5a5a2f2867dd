/*
 * Stores OperateLog records keyed by a String id. It provides CRUD, Specification-based paged
 * queries for the log list, and one bulk update that sets a record's status by id.
 */
package org.lanvitia.manager.log.mvc.dao;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.log.mvc.dto.OperateLog;

public interface OperateLogRepository extends CrudRepository<OperateLog, String>,
        JpaSpecificationExecutor<OperateLog> {
    @Modifying
    @Transactional
    @Query("update OperateLog u set u.status=?2 where u.id=?1 ")
    void updateStatus(String id, Integer status);
}
