/*
 * Spring Data repository for data service rows: lookups by id sets, by group or by data source, a
 * check of which grids are in use, and two bulk JPQL writes marked Modifying, which need a running
 * transaction.
 */
package org.lanvitia.manager.service.data.mvc.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;

/**
 * 数据服务
 */
public interface TbDataServiceDao extends CrudRepository<TbDataServiceEntity, String>, JpaSpecificationExecutor<TbDataServiceEntity> {

    /**
     * Two overloads share this JPQL, one taking an array and one a list; ids with no row are
     * simply absent from the result.
     */
    @Query("select u from TbDataServiceEntity u where u.id in ?1")
    List<TbDataServiceEntity> findByIds(String[] ids);

    @Query("select u from TbDataServiceEntity u where u.id in ?1")
    List<TbDataServiceEntity> findByIds(List<String> ids);

    /**
     * 返回给定id中已存在的id
     */
    @Query("select u.id from TbDataServiceEntity u where u.id in ?1")
    List<String> existsByIds(List<String> ids);

    List<TbDataServiceEntity> findByGroupId(String groupId);

    List<TbDataServiceEntity> findByDataSourceId(String dataSourceId);

    /**
     * 返回给定金字塔id中被数据服务使用的id
     */
    @Query("select distinct u.gridId from TbDataServiceEntity u where u.gridId in ?1")
    List<String> findUsingGrid(String[] gridIds);

    /**
     * A bulk JPQL delete runs straight in the database, skipping entity callbacks and leaving
     * entities already loaded in the persistence context stale.
     */
    @Modifying
    @Query("delete from TbDataServiceEntity where id in ?1")
    void deleteByIds(String[] ids);

    @Modifying
    @Query("update TbDataServiceEntity set taskId = ?2 where id = ?1")
    void updateTask(String id, String taskId);
}
