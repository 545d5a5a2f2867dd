/*
 * Spring Data repository for SimpleDataTimeLineEntity keyed by String id; it offers inherited CRUD
 * and Specification queries and adds no methods of its own.
 */
package org.lanvitia.manager.service.update.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.update.mvc.dto.SimpleDataTimeLineEntity;

public interface SimpleDataTimelineDao extends CrudRepository<SimpleDataTimeLineEntity, String>, JpaSpecificationExecutor<SimpleDataTimeLineEntity> {

}
