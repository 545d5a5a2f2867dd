/*
 * Manages grid (pyramid) records of type TbServiceGrid under /service/grid: paged listing, default
 * flag, deletion, saving, viewing the XML, exporting that XML as a file, and downloading a demo
 * zip. JSON endpoints turn exceptions into BaseResponse failures with the exception message. File
 * endpoints report errors through BaseResponse.fileFailure on the servlet response.
 */
package org.lanvitia.manager.service.data.mvc.action;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.pumpkin.database.relation.database.bean.PageResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.service.data.mvc.dto.TbServiceGrid;
import org.lanvitia.manager.service.data.mvc.service.IServiceGridService;

@RestController
@RequestMapping("/service/grid")
public class ServiceGridAction {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private IServiceGridService gridService;

    /**
     * pageIndex and rows go to the service unchanged, null included when a parameter is missing.
     */
    @PostAndGetMapping("/list.do")
    public BaseResponse getGridList(Integer pageIndex, Integer rows) {
        try {
            PageResult<TbServiceGrid> result = gridService.getGridList(pageIndex, rows);
            return BaseResponse.success("获取成功", result);
        } catch (Exception ex) {
            logger.error("获取列表失败", ex);
            return BaseResponse.failure(ex.getMessage());
        }
    }

    /**
     * isDefault is an Integer taken straight from the request, and its meaning is applied by the
     * service.
     */
    @PostMapping("/setDefault.do")
    public BaseResponse setDefault(String id, Integer isDefault) {
        try {
            gridService.setDefault(id, isDefault);
            return BaseResponse.success("设置成功");
        } catch (Exception e) {
            logger.error("设置默认失败", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    @PostMapping("/delete.do")
    public BaseResponse deleteGrid(String ids) {
        try {
            gridService.deleteGrid(ids);
            return BaseResponse.success("删除成功");
        } catch (Exception e) {
            logger.error("删除金字塔失败", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    /**
     * The log line carries no exception. The stack trace goes only to standard error through
     * printStackTrace.
     */
    @PostMapping("/save.do")
    public BaseResponse saveGrid(TbServiceGrid grid) {
        try {
            gridService.saveGrid(grid);
            return BaseResponse.success("保存成功");
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("添加金字塔模型失败");
            return BaseResponse.failure(e.getMessage());
        }
    }

    @PostAndGetMapping("/xml.do")
    public BaseResponse getGridXml(String id) {
        try {
            // If the lookup yields null, getXml throws NullPointerException, which the catch turns
            // into a failure response.
            TbServiceGrid grid = gridService.getGridById(id);
            String xml = grid.getXml();
            return BaseResponse.success("获取成功", xml);
        } catch (Exception ex) {
            logger.error("获取xml失败", ex);
            return BaseResponse.failure(ex.getMessage());
        }
    }

    @GetMapping("/demo.do")
    public void exportPyramidDemo(HttpServletResponse response) throws IOException {
        try {
            TbServiceGrid grid = gridService.getGridById("-1");
            grid.getXml();
            // The bundled classpath resource grid_demo.zip is buffered in memory and sent as
            // demo.zip. An exception from the grid lookup above aborts this download via the
            // catch.
            try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("grid_demo.zip")) {
                // The assert runs only when the JVM enables assertions, and an AssertionError
                // escapes the catch Exception block.
                assert inputStream != null;
                byte[] bytes = IOUtils.toByteArray(inputStream);
                BaseResponse.fileSuccess(response, bytes, "demo.zip");
            }
        } catch (Exception e) {
            logger.error("导出模板失败:", e);
            BaseResponse.fileFailure(response, e.getMessage());
        }

    }

    /**
     * The download name is the grid's name plus ".xml", and the XML string is written through the
     * String overload of fileSuccess.
     */
    @GetMapping("/export.do")
    public void exportPyramidXml(HttpServletResponse response, String id) throws IOException {
        try {
            TbServiceGrid grid = gridService.getGridById(id);
            String xml = grid.getXml();
            BaseResponse.fileSuccess(response, xml, grid.getName() + ".xml");
        } catch (Exception e) {
            logger.error("导出失败:", e);
            BaseResponse.fileFailure(response, e.getMessage());
        }
    }

}
