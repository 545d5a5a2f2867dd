/*
 * Repository for font families, offering inherited CRUD and specification queries plus a bulk
 * update that marks a family deleted by setting isDelete to 1 instead of removing the row.
 */
package org.lanvitia.manager.font.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.font.mvc.dto.TbFontFamily;

/**
 * logicallyDelete returns nothing, so a caller cannot tell whether any row matched the id.
 */
public interface TbFontFamilyDao extends CrudRepository<TbFontFamily, String>, JpaSpecificationExecutor<TbFontFamily> {
	
	/**
	 * 逻辑删除字体分组
	 * @param id 字体分组id
	 */
	@Modifying
	@Query("update TbFontFamily set isDelete = 1 where id = ?1")
	void logicallyDelete(String id);
	
}
