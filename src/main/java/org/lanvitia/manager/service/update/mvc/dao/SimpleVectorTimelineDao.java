/*
 * Spring Data repository for SimpleVectorTimeLineEntity keyed by String id; it offers inherited
 * CRUD and Specification queries and adds no methods of its own.
 */
package org.lanvitia.manager.service.update.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.update.mvc.dto.SimpleVectorTimeLineEntity;

public interface SimpleVectorTimelineDao extends CrudRepository<SimpleVectorTimeLineEntity, String>, JpaSpecificationExecutor<SimpleVectorTimeLineEntity> {

}
