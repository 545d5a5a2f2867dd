/*
 * Defines the operations the migrate controller calls: export to a file, parse an upload, check
 * existing services and datasources, parse datasources, and submit. Only the two existence queries
 * declare no checked exception.
 */
package org.lanvitia.manager.migrate.mvc.service;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;

public interface IMigrateService {

    /**
     * The controller deletes the returned file after sending it, so each call must create a new
     * file.
     */
    File export(String serviceNames) throws Exception;

    void submit(String serviceDatas, String datasourceDatas, HttpServletRequest request) throws Exception;

    List<TbVectorServiceEntity> importData(MultipartFile file, HttpServletRequest request) throws Exception;

    List<TbVectorServiceEntity> queryServiceExists(String datas);

    List<TbDatasourceEntity> queryDatasourceExists(String datas);

    List<TbDatasourceEntity> parseDataSource(String datas, HttpServletRequest request) throws Exception;
}
