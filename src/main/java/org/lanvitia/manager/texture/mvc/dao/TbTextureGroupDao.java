/*
 * Spring Data repository for texture groups keyed by string id, with a bulk rename, a bulk delete
 * by id and batch lookups by id.
 */
package org.lanvitia.manager.texture.mvc.dao;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.texture.mvc.dto.TbTextureGroupEntity;

public interface TbTextureGroupDao extends CrudRepository<TbTextureGroupEntity, String>,
		JpaSpecificationExecutor<TbTextureGroupEntity> {

	@Modifying
	@Query(value = "update TbTextureGroupEntity set name = ?1 where id = ?2")
	void updateName(String name, String id);

	/**
	 * Replaces the inherited deleteById with a single JPQL delete statement.
	 */
	@Override
	@Modifying
	@Query(value = "delete from TbTextureGroupEntity where id = ?1 ")
	void deleteById(String id);

	@Query(value = "select u from TbTextureGroupEntity u where id in ?1 ")
	List<TbTextureGroupEntity> findByIds(Collection<String> ids);

	/**
	 * Returns the subset of the given ids that have a group row, not a boolean.
	 */
	@Query(value = "select u.id from TbTextureGroupEntity u where id in ?1 ")
	List<String> existsByIds(List<String> groupIds);
}
