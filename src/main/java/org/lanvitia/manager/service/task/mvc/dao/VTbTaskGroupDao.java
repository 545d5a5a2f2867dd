package org.lanvitia.manager.service.task.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.task.mvc.dto.VTbCutTaskGroupEntity;

/**
 * 任务视图
 */
public interface VTbTaskGroupDao extends CrudRepository<VTbCutTaskGroupEntity, String>, JpaSpecificationExecutor<VTbCutTaskGroupEntity> {
}
