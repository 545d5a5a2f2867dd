package org.lanvitia.manager.style.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.style.mvc.dto.StyleTemplateEntity;

/**
 * StyleTemplate dao
 */
public interface StyleTemplateDao extends CrudRepository<StyleTemplateEntity, String>, JpaSpecificationExecutor<StyleTemplateEntity> {
}
