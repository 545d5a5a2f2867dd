/*
 * Spring Data repository for TbStyleEntity that combines CRUD and specification queries with
 * hand-written JPQL for bulk deletes, single-column reads and field updates. Methods marked
 * @Modifying run as update or delete statements, which Spring Data requires to execute inside a
 * transaction.
 */
package org.lanvitia.manager.style.mvc.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.style.mvc.dto.TbStyleEntity;

public interface TbStyleDao extends CrudRepository<TbStyleEntity, String>, JpaSpecificationExecutor<TbStyleEntity> {
    @Modifying
    @Query("delete from TbStyleEntity where id in ?1")
    void deleteByIds(List<String> ids);

    /**
     * Reads only the thumb column and gives null when no row has the id.
     */
    @Query(value = "select thumb from TbStyleEntity where id = ?1 ")
    String getThumb(String id);

    /**
     * isPublic is the first parameter and id the second, the reverse order of
     * updateTemplateStatus.
     */
    @Modifying
    @Query("update TbStyleEntity set isPublic = ?1 where id = ?2")
    void publicStyle(Integer isPublic, String id);

    @Modifying
    @Query("update TbStyleEntity set stylecontent = ?1 where id = ?2")
    void updateStyle(byte[] styleContent, String id);

    @Modifying
    @Query("update TbStyleEntity set belongService = ?1 where id = ?2")
    void updateStyleBelongService(String belongService, String id);

    /**
     * Native SQL on tb_style, unlike the JPQL elsewhere; each row joins service and style id with
     * an underscore, so service "roads" and style "night" give "roads_night", the same form
     * SaveStyle2MapserverTask uses as the engine uuid.
     */
    @Query(value = "select concat(f_belong_service, '_', f_style_id) from tb_style where f_belong_service in ?1", nativeQuery = true)
    List<String> findZkStyleIdByServiceNames(List<String> serviceNames);

    @Modifying
    @Query(value = "delete from TbStyleEntity where styleId in ?1")
    void deleteByStyleIds(List<String> styleIds);

    /**
     * belongService is bound to an "in" clause as a single string, so here it matches one service
     * exactly, like equality.
     */
    @Query(value = "select textures from TbStyleEntity where belongService in ?1 and styleId = ?2")
    String findTextures(String belongService, String styleId);

    @Modifying
    @Query(value = "delete from TbStyleEntity where belongService in ?1")
    void deleteByServiceNames(List<String> serviceNames);

    @Query(value = "select t from TbStyleEntity t where t.belongService = ?1")
    List<TbStyleEntity> findStylesByServiceName(String serviceName);

    @Query(value = "select t from TbStyleEntity t where t.belongService in ?1")
    List<TbStyleEntity> findStylesByServiceNames(String[] serviceNames);

    /**
     * 通过ID查询存在的 id（多个）
     *
     * @param ids ID 列表
     */
    @Query(value = "select t.id from TbStyleEntity t where t.id in ?1")
    List<String> existsByIds(List<String> ids);

    /**
     * 更新模板状态
     *
     * @param id 样式ID
     * @param templateType 模板类型
     */
    @Modifying
    @Query(value = "update TbStyleEntity set templateType = ?2 where id = ?1")
    void updateTemplateStatus(String id, Integer templateType);
}
