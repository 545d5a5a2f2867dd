/*
 * Spring Data repository for texture rows keyed by string id. It adds JPQL bulk updates and
 * deletes, plus lookups by id arrays, names and group, which the services use for name-collision
 * checks, index numbering and group moves. Methods marked @Modifying run as bulk statements and
 * need the caller's transaction.
 */
package org.lanvitia.manager.texture.mvc.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.texture.mvc.dto.TbTextureEntity;

/**
 * 纹理
 */
public interface TbTextureDao
		extends CrudRepository<TbTextureEntity, String>, JpaSpecificationExecutor<TbTextureEntity> {

	@Modifying
	@Query(value = "update TbTextureEntity set name = ?1 where id = ?2")
	void updateName(String name, String id);

	@Modifying
	@Query("update TbTextureEntity set groupId = ?1 where id in ?2")
	void moveGroup(String groupId, String[] ids);

	/**
	 * Native SQL on tb_texture that yields null when the group has no textures, since MAX over no
	 * rows is NULL.
	 */
	@Query(nativeQuery = true, value = "SELECT max(f_index) FROM tb_texture where f_group_id = ?1")
	Long findMaxIndex(String groupId);

	@Modifying
	@Query(value = "delete from TbTextureEntity where id in ?1")
	void deleteByIds(String[] ids);

	@Modifying
	@Query(value = "delete from TbTextureEntity where groupId = ?1 ")
	void deleteByGroup(String groupId);

	/**
	 * Returns only those of the given names already used in the given group, so an empty list
	 * means nothing collides.
	 */
	@Query(value = "select name from TbTextureEntity where name in ?1 and groupId = ?2")
	List<String> findSameNames(String[] names, String groupId);

	@Query(value = "select u from TbTextureEntity u where u.id in ?1")
	List<TbTextureEntity> findByIds(String[] ids);

	@Query(value = "select u.name from TbTextureEntity u where u.id in ?1")
	List<String> findNamesByIds(String[] ids);

	@Query(value = "select u.id from TbTextureEntity u where u.id in ?1")
	List<String> getIds(List<String> texs);
}
