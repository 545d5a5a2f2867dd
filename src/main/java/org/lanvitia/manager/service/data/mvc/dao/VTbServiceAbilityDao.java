package org.lanvitia.manager.service.data.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.data.mvc.dto.VTbServiceAbilityEntity;

/**
 * 服务能力视图
 */
public interface VTbServiceAbilityDao extends CrudRepository<VTbServiceAbilityEntity, String>, JpaSpecificationExecutor<VTbServiceAbilityEntity> {
}
