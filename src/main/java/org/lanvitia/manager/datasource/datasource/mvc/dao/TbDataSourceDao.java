/*
 * Spring Data repository for TbDatasourceEntity, combining CRUD, specification queries and custom
 * JPQL and native SQL. The native queries read the user and address keys out of the JSON column
 * f_connection_content with the ->> operator. They count or list data sources that share a
 * connection, in two variants: one for a given user and one for records with no user key.
 */
package org.lanvitia.manager.datasource.datasource.mvc.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;

/**
 * 数据源仓库
 */
public interface TbDataSourceDao
        extends CrudRepository<TbDatasourceEntity, String>, JpaSpecificationExecutor<TbDatasourceEntity> {

    /**
     * Removes every entity whose id is in the array in one bulk JPQL delete, without loading the
     * entities first.
     */
    @Modifying
    @Query("delete from TbDatasourceEntity where id in ?1")
    void delete(String[] ids);

    /**
     * The casts are written as escaped colons so the query parser does not read them as named
     * parameters. The first argument is the record's own id, which is left out so a record does
     * not count as a duplicate of itself.
     */
    @Query(value = "select count(1) from tb_datasource where f_id <> ?1 and (f_connection_content->>'user'\\:\\:text) = ?2 " +
            "and f_connection_content->>'address'\\:\\:text = ?3 and f_type = ?4", nativeQuery = true)
    long connCount(String self, String user, String connection, Integer code);

    /**
     * A null user cannot be matched with =, so this variant uses is null for connections stored
     * without a user key.
     */
    @Query(value = "select count(1) from tb_datasource where f_id <> ?1 and (f_connection_content->>'user'\\:\\:text) is null " +
            "and f_connection_content->>'address'\\:\\:text = ?2 and f_type = ?3", nativeQuery = true)
    long connCountWithoutUser(String self, String connection, Integer code);

    @Query(value = "select f_id from tb_datasource where (f_connection_content->>'user'\\:\\:text) = ?1 " +
            "and f_connection_content->>'address'\\:\\:text = ?2 and f_type = ?3", nativeQuery = true)
    List<String> connDataSources(String user, String connection, Integer code);

    @Query(value = "select f_id from tb_datasource where (f_connection_content->>'user'\\:\\:text) is null " +
            "and f_connection_content->>'address'\\:\\:text = ?1 and f_type = ?2", nativeQuery = true)
    List<String> connDataSourcesWithoutUser(String connection, Integer code);

    /**
     * This method carries its own transaction, so callers outside one can still run the bulk
     * update of status and error.
     */
    @Transactional
	@Modifying
    @Query("update TbDatasourceEntity set status = ?2 , error = ?3 where id = ?1")
    void updateStatus(String id,int status, String error);

    @Query("select u from TbDatasourceEntity u where u.id in (?1)")
    List<TbDatasourceEntity> findByIds(List<String> dsidlist);
    
    /**
     * Returns only the ids that exist. A caller can compare the result with its input to find
     * missing ones, but the order is not guaranteed.
     */
    @Query("select u.id from TbDatasourceEntity u where u.id in (?1)")
    List<String> existsByIds(List<String> dsidlist);
    
    @Query("select u from TbDatasourceEntity u where u.type = ?1")
    List<TbDatasourceEntity> findByType(Integer type);
}
