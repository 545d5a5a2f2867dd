/*
 * Spring Data repository for font rows keyed by a string id. Its custom JPQL queries build TbFont
 * through a constructor expression that loads only id, name, type, createTime, status, familyId,
 * fontStyle and fontWeight. The name search wraps the keyword in % wildcards, so an empty keyword
 * matches every undeleted font of the family.
 */
package org.lanvitia.manager.font.mvc.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.font.mvc.dto.TbFont;

/**
 * Only findAll and findAllByFamilyIds filter on isDelete = 0. findAllByIds returns rows whatever
 * their isDelete value, and deleteByIds is a bulk delete that removes the rows outright rather
 * than flagging them.
 */
public interface TbFontDao extends CrudRepository<TbFont, String>, JpaSpecificationExecutor<TbFont> {
	
	/**
	 * 获取字体列表
	 * @return List<TbFont>
	 */
	@Query("select new TbFont(id, name, type, createTime, status, familyId, fontStyle, fontWeight) from TbFont where familyId = ?1 and isDelete = 0 and name like %?2%")
	List<TbFont> findAll(String familyId, String name);
	
	/**
	 * 获取字体列表
	 * @return List<TbFont>
	 */
	@Query("select new TbFont(id, name, type, createTime, status, familyId, fontStyle, fontWeight) from TbFont where familyId in ?1 and isDelete = 0")
	List<TbFont> findAllByFamilyIds(String[] familyIds);
	
	/**
	 * 删除字体记录
	 * @param ids 字体id列表
	 */
	@Modifying
	@Query("delete from TbFont where id in ?1")
	void deleteByIds(String[] ids);
	
	/**
	 * 查询字体记录
	 * @param ids 字体id列表
	 */
	@Query("select new TbFont(id, name, type, createTime, status, familyId, fontStyle, fontWeight) from TbFont where id in ?1")
	List<TbFont> findAllByIds(String[] ids);
}
