/*
 * Spring Data repository for update plans keyed by String id. It adds a status update and lookups
 * of the plan that belongs to a service.
 */
package org.lanvitia.manager.service.update.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;

public interface TbUpdatePlanDao extends CrudRepository<TbUpdatePlanEntity, String>, JpaSpecificationExecutor<TbUpdatePlanEntity> {

    @Modifying
    @Query("update TbUpdatePlanEntity set status = ?2 where id = ?1")
    void updateAutoUpdateStatus(String id, Integer status);

    /**
     * Single-result query: none returns null, and more than one plan for the service makes Spring
     * Data throw; findAutoByServiceId narrows the match to type 0.
     */
    @Query("select u from TbUpdatePlanEntity u where u.serviceId = ?1")
    TbUpdatePlanEntity findByServiceId(String serviceId);

    @Query("select u from TbUpdatePlanEntity u where u.serviceId = ?1 and u.type = 0")
    TbUpdatePlanEntity findAutoByServiceId(String serviceId);
}
