/*
 * Spring Data repository for data service groups, adding a lookup of several groups by id.
 */
package org.lanvitia.manager.service.data.mvc.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceGroupEntity;

/**
 * 数据服务分组
 */
public interface TbDataServiceGroupDao extends CrudRepository<TbDataServiceGroupEntity, String>, JpaSpecificationExecutor<TbDataServiceGroupEntity> {

    /**
     * Returns only groups that exist; with no order by clause the result order is not tied to the
     * order of ids.
     */
    @Query("select u from TbDataServiceGroupEntity u where u.id in ?1")
    List<TbDataServiceGroupEntity> findByIds(List<String> ids);
}
