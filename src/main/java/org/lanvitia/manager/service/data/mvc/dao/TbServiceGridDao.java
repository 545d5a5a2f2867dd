/*
 * Spring Data repository for pyramids with bulk updates for the default flag and for soft
 * deletion.
 */
package org.lanvitia.manager.service.data.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.data.mvc.dto.TbServiceGrid;

/**
 * 金字塔
 */
public interface TbServiceGridDao extends CrudRepository<TbServiceGrid, String>, JpaSpecificationExecutor<TbServiceGrid> {

    /**
     * To leave a single default pyramid, run this before updateDefault(id, 1) in the same
     * transaction; neither query enforces that alone, and both bypass loaded entities.
     */
    @Modifying
    @Query("update TbServiceGrid set isDefault = 0 where isDefault = 1")
    void clearDefault();

    @Modifying
    @Query("update TbServiceGrid set isDefault = ?2 where id = ?1")
    void updateDefault(String id, Integer isDefault);

    /**
     * 标记删除，名称可再次使用
     */
    @Modifying
    @Query("update TbServiceGrid set isDelete = 1 where id in ?1")
    void deleteByIds(String[] ids);
}
