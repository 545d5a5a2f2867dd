/*
 * Spring Data repository for map service rows. It adds JPQL lookups by id or name, two native
 * PostgreSQL queries over the array column of data service ids, and bulk @Modifying updates and
 * deletes. Those bulk statements act on the table directly and bypass entities already loaded in
 * the persistence context, so a caller that loads a row and then runs one may still hold stale
 * values. They also need an active transaction.
 */
package org.lanvitia.manager.service.vector.mvc.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;

/**
 * 地图服务
 */
public interface TbVectorServiceDao extends CrudRepository<TbVectorServiceEntity, String>, JpaSpecificationExecutor<TbVectorServiceEntity> {

    /**
     * Callers pass either row ids or service names (engine ids), so a row matches on either.
     */
    @Query("select u from TbVectorServiceEntity u where u.id in ?1 or u.name in ?1")
    List<TbVectorServiceEntity> findByIds(String[] idsOrNames);

    /**
     * Matches on id only, so unlike findByIds a service name passed here finds nothing; with no
     * order by, result order is unspecified.
     */
    @Query("select u.name from TbVectorServiceEntity u where u.id in ?1")
    List<String> findNamesByIds(String[] ids);

    /**
     * 同名服务的名称，用于检查重名
     */
    @Query("select u.name from TbVectorServiceEntity u where u.name = ?1")
    List<String> findName(String name);

    /**
     * Derived query: it returns null when no row has the name and throws
     * IncorrectResultSizeDataAccessException when more than one does.
     */
    TbVectorServiceEntity findByName(String name);

    /**
     * 使用给定数据服务（逗号分隔的id）的地图服务名称；数组列需用原生 SQL
     */
    @Query(value = "select f_name from tb_vector_service where f_data_service_ids && cast(string_to_array(?1, ',') as varchar[])", nativeQuery = true)
    List<String> findNamesByDataServiceIds(String dataServiceIds);

    /**
     * 使用给定数据服务的地图服务id；数组列需用原生 SQL
     */
    @Query(value = "select f_id from tb_vector_service where ?1 = any(f_data_service_ids)", nativeQuery = true)
    List<String> findIdsByDataServiceId(String dataServiceId);

    /**
     * One statement with no entity loading, so entity callbacks and cascades do not run for the
     * deleted rows.
     */
    @Modifying
    @Query("delete from TbVectorServiceEntity where id in ?1")
    void deleteByIds(String[] ids);

    /**
     * Stores the given string as the render info as is, so the caller serializes the CacheConfig
     * to JSON first.
     */
    @Modifying
    @Query("update TbVectorServiceEntity set renderInfo = ?2 where id = ?1")
    void updateCacheConfig(String id, String cacheConfig);

    /**
     * An id that matches no row updates nothing and raises no error, since the method returns
     * void.
     */
    @Modifying
    @Query("update TbVectorServiceEntity set taskId = ?2 where id = ?1")
    void updateTask(String id, String taskId);

    /**
     * Sets the default style by row id; the variant below does the same by service name.
     */
    @Modifying
    @Query("update TbVectorServiceEntity set defaultstyle = ?2 where id = ?1")
    void updateDefaultStyle(String id, String styleId);

    @Modifying
    @Query("update TbVectorServiceEntity set defaultstyle = ?2 where name = ?1")
    void updateDefaultStyleByName(String name, String styleId);

    @Modifying
    @Query("update TbVectorServiceEntity set haslabel = ?2 where id = ?1")
    void updateHasLabel(String id, Boolean haslabel);
}
