package org.lanvitia.manager.service.vector.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.vector.mvc.dto.SimpleVectorServiceEntity;

/**
 * 地图服务简要信息
 */
public interface SimpleVectorServiceDao extends CrudRepository<SimpleVectorServiceEntity, String>, JpaSpecificationExecutor<SimpleVectorServiceEntity> {
}
