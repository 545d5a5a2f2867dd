/*
 * Read-only repository for VTbFont records, which carry the family name alongside the font's own
 * fields.
 */
package org.lanvitia.manager.font.mvc.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.font.mvc.dto.VTbFont;

public interface VTbFontDao extends CrudRepository<VTbFont, String>, JpaSpecificationExecutor<VTbFont> {

	/**
	 * 按id列表查询字体视图记录
	 * @return List<VTbFont>
	 */
	@Query("select u from VTbFont u where u.id in ?1")
	List<VTbFont> findAllByIds(String[] ids);
	
	/**
	 * findSimpleByIds loads only id, name, type, familyId, fontStyle, fontWeight and familyName.
	 * FontServiceImpl.delete uses it to learn each font's family name before the rows are removed.
	 */
	@Query("select new VTbFont(id, name, type, familyId, fontStyle, fontWeight, familyName) from VTbFont where id in ?1")
	List<VTbFont> findSimpleByIds(String[] idArr);

}
