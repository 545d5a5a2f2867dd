/*
 * Spring Data repository over VTextureGroupEntity rows keyed by string id, queried with
 * specifications.
 */
package org.lanvitia.manager.texture.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.texture.mvc.dto.VTextureGroupEntity;

public interface VTextureGroupDao
		extends CrudRepository<VTextureGroupEntity, String>, JpaSpecificationExecutor<VTextureGroupEntity> {

}
