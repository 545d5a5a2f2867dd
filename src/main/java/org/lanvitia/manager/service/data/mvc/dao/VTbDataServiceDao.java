/*
 * Spring Data repository over the v_tb_data_service view: lookups by id, the distinct grids a set
 * of services uses, and the names of services tied to given data sources.
 */
package org.lanvitia.manager.service.data.mvc.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.data.mvc.dto.VTbDataServiceEntity;

/**
 * 数据服务视图
 */
public interface VTbDataServiceDao extends CrudRepository<VTbDataServiceEntity, String>, JpaSpecificationExecutor<VTbDataServiceEntity> {

    /**
     * Matches only ids present in the view; an id missing there is left out rather than reported.
     */
    @Query("select u from VTbDataServiceEntity u where u.id in ?1")
    List<VTbDataServiceEntity> findByIds(String[] ids);

    /**
     * 给定数据服务使用的不同金字塔id
     */
    @Query("select distinct u.gridId from VTbDataServiceEntity u where u.id in ?1")
    List<String> findGridIds(List<String> ids);

    /**
     * 使用给定数据源的数据服务名称：数据所在的数据源，或预热配置中的缓存数据源。读取 json 需用原生 SQL。
     */
    @Query(value = "select f_name from v_tb_data_service where f_data_source_id in (?1)"
            + " or f_cut_config ->> 'cacheDatasourceId' in (?1)", nativeQuery = true)
    List<String> findNameByDatasource(String[] dataSourceIds);
}
