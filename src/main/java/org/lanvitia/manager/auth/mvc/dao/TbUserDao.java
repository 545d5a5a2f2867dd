/*
 * Spring Data repository for TbUserEntity keyed by String, offering CRUD plus queries built from
 * Specification filters.
 */
package org.lanvitia.manager.auth.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.auth.mvc.dto.TbUserEntity;

public interface TbUserDao extends CrudRepository<TbUserEntity, String>, JpaSpecificationExecutor<TbUserEntity> {

}
