/*
 * Spring Data repository for service abilities; deletion only sets a flag, and findAbility skips
 * flagged rows.
 */
package org.lanvitia.manager.service.data.mvc.dao;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.data.mvc.dto.TbServiceAbilityEntity;

/**
 * 服务能力
 */
public interface TbServiceAbilityDao extends CrudRepository<TbServiceAbilityEntity, String>, JpaSpecificationExecutor<TbServiceAbilityEntity> {

    /**
     * 服务下未删除的同名能力；保存时先删除旧的，所以至多一条
     */
    @Query("select u from TbServiceAbilityEntity u where u.serviceId = ?1 and u.name = ?2 and u.delete = false")
    TbServiceAbilityEntity findAbility(String serviceId, String name);

    /**
     * 标记删除
     */
    @Modifying
    @Query("update TbServiceAbilityEntity u set u.delete = true where u.id = ?1")
    void deleteAbility(String id);

    /**
     * Bulk update of taskId by id in the database; it does not look at the delete flag, and an
     * entity already loaded in the session keeps its old value.
     */
    @Modifying
    @Query("update TbServiceAbilityEntity set taskId = ?2 where id = ?1")
    void updateTask(String id, String taskId);
}
