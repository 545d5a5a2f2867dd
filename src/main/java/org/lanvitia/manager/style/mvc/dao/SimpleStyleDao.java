package org.lanvitia.manager.style.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.style.mvc.dto.SimpleStyleEntity;

/**
 * 精简样式Dao
 */
public interface SimpleStyleDao extends CrudRepository<SimpleStyleEntity, String>, JpaSpecificationExecutor<SimpleStyleEntity> {
}
