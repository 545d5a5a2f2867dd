package org.lanvitia.manager.service.vector.mvc.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.lanvitia.manager.service.vector.mvc.dto.VTbVectorServiceEntity;

/**
 * 地图服务视图
 */
public interface VTbVectorServiceDao extends CrudRepository<VTbVectorServiceEntity, String>, JpaSpecificationExecutor<VTbVectorServiceEntity> {

    /**
     * 预热配置中以给定数据源为缓存数据源的地图服务名称；读取 json 需用原生 SQL
     */
    @Query(value = "select f_name from v_tb_vector_service where f_cut_config ->> 'cacheDatasourceId' in (?1)", nativeQuery = true)
    List<String> findNameByDatasource(String[] dataSourceIds);
}
