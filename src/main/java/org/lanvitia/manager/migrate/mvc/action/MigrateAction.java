/*
 * Serves the migration endpoints under /migrate and passes each request to IMigrateService. The
 * export endpoint asks the service for a file, streams it as an attachment and then deletes it.
 * The import endpoints parse an uploaded file or JSON-like strings into service and datasource
 * entities, check them against existing records, and save them through submit. The code does not
 * enforce any order between these calls. Every endpoint catches its own exceptions, logs them, and
 * turns them into either a plain-text error body or a BaseResponse failure carrying the exception
 * message.
 */
package org.lanvitia.manager.migrate.mvc.action;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.datasource.datasource.mvc.dto.TbDatasourceEntity;
import org.lanvitia.manager.migrate.mvc.service.IMigrateService;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;

@RestController
@RequestMapping("/migrate")
public class MigrateAction {

    @Autowired
    private IMigrateService migrateService;
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Writes the exported file straight into the servlet response instead of returning a
     * BaseResponse. Success and both error cases each end with flushBuffer so the body is sent
     * before the method returns.
     */
    @PostAndGetMapping("/export.do")
    public void export(String serviceNames, HttpServletResponse response) throws IOException {
        // Both are declared outside the try so the finally block can close the stream and delete
        // the file on every path, including the early return and the error path.
        File file = null;
        FileInputStream fin = null;
        try {
            // isEmpty is true for both null and "", so either one returns 400 without calling the
            // service; the finally block then finds nothing to clean up.
            if (StringUtils.isEmpty(serviceNames)) {
                response.setStatus(HttpStatus.BAD_REQUEST.value());
                response.setContentType("text/html;charset=UTF-8");
                response.getOutputStream().write("参数为空或不合法".getBytes("UTF-8"));
                response.flushBuffer();
                return;
            }
            file = migrateService.export(serviceNames);
            // URLEncoder applies form encoding, so non-ASCII names become percent escapes and
            // spaces become '+', e.g. "a b.zip" is sent as "a+b.zip".
            response.setHeader("Content-Disposition", "attachment;filename="
                    + URLEncoder.encode(file.getName(), "UTF-8"));
            fin = new FileInputStream(file);
            IOUtils.copy(fin, response.getOutputStream());
            response.flushBuffer();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            response.setContentType("text/html;charset=UTF-8");
            response.getOutputStream().write("导出失败".getBytes("UTF-8"));
            response.flushBuffer();
            return;
        } finally {
            // The stream is closed before the file is deleted because an open handle can block
            // deletion on some platforms.
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            // The file returned by the service is removed after every request, whether or not it
            // was sent. This means each call must produce a fresh file.
            if (file != null && file.exists()) {
                try {
                    FileUtils.forceDelete(file);
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    @PostAndGetMapping("/import.do")
    public BaseResponse importData(@RequestParam(value = "file") MultipartFile file, HttpServletRequest request) {
        try {
            List<TbVectorServiceEntity> results = migrateService.importData(file, request);
            return BaseResponse.success("解析服务成功", results);
        } catch (Exception e) {
            logger.error("解析服务失败：", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    @PostAndGetMapping("/queryServiceExists.do")
    public BaseResponse queryServiceExists(String datas) {
        try {
            List<TbVectorServiceEntity> results = migrateService.queryServiceExists(datas);
            return BaseResponse.success("查询服务成功", results);
        } catch (Exception e) {
            logger.error("查询数据失败：", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    /**
     * Mirrors queryServiceExists but returns datasource entities. The success message text is the
     * same as the service query's.
     */
    @PostAndGetMapping("/queryDatasourceExists.do")
    public BaseResponse queryDatasourceExists(String datas) {
        try {
            List<TbDatasourceEntity> results = migrateService.queryDatasourceExists(datas);
            return BaseResponse.success("查询服务成功", results);
        } catch (Exception e) {
            logger.error("查询数据失败：", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    @PostAndGetMapping("/parseDataSource.do")
    public BaseResponse parseDataSource(String datas, HttpServletRequest request) {
        try {
            List<TbDatasourceEntity> results = migrateService.parseDataSource(datas, request);
            return BaseResponse.success("解析数据源成功", results);
        } catch (Exception e) {
            logger.error("解析数据源失败：", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    /**
     * Both JSON-like strings go to the service unparsed. On failure the stack trace is logged and
     * also printed to standard error.
     */
    @PostAndGetMapping("/submit.do")
    public BaseResponse submit(String serviceDatas, String datasourceDatas, HttpServletRequest request) {
        try {
            migrateService.submit(serviceDatas, datasourceDatas, request);
            return BaseResponse.success("保存成功");
        } catch (Exception e) {
            logger.error("导入服务失败：", e);
            e.printStackTrace();
            return BaseResponse.failure(e.getMessage());
        }
    }

    @GetMapping("/downloadGuidance.do")
    public void getGuidance(HttpServletResponse response) throws IOException {

        // The guide is loaded from the classpath and fully buffered in memory before it is written
        // through BaseResponse.fileSuccess.
        try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("import_guidance.docx")) {
            // The assert runs only when the JVM enables assertions, and the AssertionError it
            // raises is an Error, which the catch below does not handle.
            assert inputStream != null;
            byte[] bytes = IOUtils.toByteArray(inputStream);
            BaseResponse.fileSuccess(response, bytes, "import_guidance.docx");
        } catch (Exception e) {
            logger.error("获取导入指南失败:", e);
            BaseResponse.fileFailure(response, e.getMessage());
        }

    }

}
