/*
 * Handles service updates under "/update/service" and "/sync/update/service", in the same way as
 * the data update endpoints. It hands the work to the service update, update plan and update check
 * services and reports each result as a BaseResponse. A save request either queues a deferred task
 * or starts a service update at once, and the immediate start also carries the update info. The
 * XML check here also needs a task id and turns away empty uploads before it calls the service.
 * The demo handler writes a template file straight into the servlet response.
 */
package org.lanvitia.manager.service.update.mvc.action;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.service.update.mvc.bean.query.SaveUpdateBean;
import org.lanvitia.manager.service.update.mvc.bean.query.VectorUpdateQueryBean;
import org.lanvitia.manager.service.update.mvc.dto.TbAutoUpdateEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;
import org.lanvitia.manager.service.update.mvc.service.IServiceUpdateService;
import org.lanvitia.manager.service.update.mvc.service.IUpdateCheckService;
import org.lanvitia.manager.service.update.mvc.service.IUpdatePlanService;
import org.lanvitia.manager.service.update.mvc.utils.ExceptionUtil;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

@RestController
@RequestMapping(value = {"/update/service", "/sync/update/service"})
public class ServiceUpdateAction {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private IServiceUpdateService serviceUpdateService;

    // The update plan service is held here under the name autoUpdateService; the same
    // saveUpdatePlan and findUpdatePlan calls back the autoTask and getAutoPlan handlers in both
    // controllers.
    @Autowired
    private IUpdatePlanService autoUpdateService;

    @Autowired
    IUpdateCheckService updateCheckService;

    @PostAndGetMapping("/list.do")
    public BaseResponse getUpdateList(VectorUpdateQueryBean filter) {
        try {
            // A null type, or any type other than TYPE_UPDATE_INFO, returns the general listing
            // typed as Object; only TYPE_UPDATE_INFO returns the detail entity list.
            if (filter.getType() != null && filter.getType().equals(VectorUpdateQueryBean.TYPE_UPDATE_INFO)) {
                List<TbAutoUpdateEntity> updateEntityList = serviceUpdateService.getUpdateInfo(filter);
                return BaseResponse.success("获取更新成功", updateEntityList);
            } else {
                Object list = serviceUpdateService.list(filter);
                return BaseResponse.success("获取成功", list);
            }
        } catch (Exception e) {
            logger.error("获取数据更新列表失败", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    /**
     * 设置/修改 自动更新计划
     */
    @PostAndGetMapping("/autoTask.do")
    public BaseResponse autoTask(TbUpdatePlanEntity autoUpdateTaskEntity) {
        try {
            autoUpdateService.saveUpdatePlan(autoUpdateTaskEntity);
            return BaseResponse.success("保存更新计划成功");
        } catch (Exception e) {
            logger.error("保存更新计划失败:", e);
            return BaseResponse.failure(e.getMessage());
        }
    }


    /**
     * 获取自动更新计划
     */
    @PostAndGetMapping("/getAutoPlan.do")
    public BaseResponse getAutoPlan(String serviceId) {
        // A missing or empty serviceId returns a failure without touching the plan service.
        if (StringUtils.isEmpty(serviceId)) {
            return BaseResponse.failure("参数 serviceId 为空");
        }
        try {
            return BaseResponse.success("获取更新计划成功", autoUpdateService.findUpdatePlan(serviceId));
        } catch (Exception e) {
            logger.error("获取更新计划失败:", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    /**
     * 删除某个更新任务
     */
    @PostAndGetMapping("/delete.do")
    public BaseResponse deleteUpdate(String id) {
        try {
            // No id check is made before this call; a null or empty id goes to the service, and
            // any exception it raises comes back as a failure with its message.
            serviceUpdateService.delete(id, true);
            return BaseResponse.success("删除更新成功");
        } catch (Exception e) {
            logger.error("删除更新失败:", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    /**
     * 保存更新任务
     */
    @PostAndGetMapping("/saveTask.do")
    public BaseResponse saveTask(SaveUpdateBean updateBean) {

        // 任务ID 不能为空
        if (StringUtils.isEmpty(updateBean.getId())) {
            return BaseResponse.failure("id 不能为空");
        }
        // 类型不能为空
        if (updateBean.getType() == null) {
            return BaseResponse.failure("type 不能为空");
        }
        // XML 不能为空
        if (updateBean.getType().equals(SaveUpdateBean.TYPE_MANUAL_UPDATE) && StringUtils.isEmpty(updateBean.getXml())) {
            return BaseResponse.failure("xml 不能为空");
        }
        // 推送更新 wkt 不能为空
        if (updateBean.getType().equals(SaveUpdateBean.TYPE_PUSH_UPDATE) && StringUtils.isEmpty(updateBean.getWkt())) {
            return BaseResponse.failure("推送更新 wkt 不能为空");
        }
        // 日期不能为空
        if (updateBean.getTime() == null) {
            return BaseResponse.failure("time 不能为空");
        }
        try {
            Integer updateSourceType = updateBean.getType() == SaveUpdateBean.TYPE_MANUAL_UPDATE
                    ? SaveUpdateBean.TYPE_MANUAL_UPDATE : SaveUpdateBean.TYPE_PUSH_UPDATE;
            // Push updates send the wkt text and all others send the xml; with type
            // TYPE_PUSH_UPDATE and wkt "POINT(1 2)", updateData becomes that wkt string.
            String updateData = SaveUpdateBean.TYPE_PUSH_UPDATE.equals(updateSourceType)
                    ? updateBean.getWkt()
                    : updateBean.getXml();
            // A non-empty deferred value queues a task that gets neither the update info nor the
            // layer timestamp; a null or empty value starts the update at once and passes both.
            if (StringUtils.isNotEmpty(updateBean.getDeferred())) {
                // 添加延迟更新任务
                serviceUpdateService.addDeferredUpdateTask(updateBean.getId(), updateData,
                                                           updateBean.getDeferred(),
                                                           updateBean.getTime(), updateSourceType);
            } else {
                // 立即开启服务更新
                serviceUpdateService.startServiceUpdateTask(updateBean.getId(), updateBean.getTime(), updateData,
                                                updateSourceType, updateBean.getUpdateInfo(),
                                                updateBean.getLayerTimeStamp());
            }
            return BaseResponse.success("保存更新任务成功");
        } catch (JAXBException e) {
            return BaseResponse.failure(ExceptionUtil.getJAXBErrMsg(e));
        } catch (Exception e) {
            logger.error("保存更新任务失败:", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    /**
     * XML 校验
     */
    @PostAndGetMapping("/checkXml.do")
    public BaseResponse checkXml(@RequestParam("file") MultipartFile file, @RequestParam("id") String id) {
        try {
            // By default @RequestParam requires both parameters, so Spring rejects a request that
            // lacks either one; this check also catches an upload that is present but has zero
            // length.
            if (file == null || file.isEmpty()) {
                return BaseResponse.failure("上传XML为空");
            }
            if (StringUtils.isEmpty(id)) {
                return BaseResponse.failure("id 不能为空");
            }
            // The service checks the file against the given id and returns the text that goes back
            // with "OK".
            String res = serviceUpdateService.checkXml(file, id);
            return BaseResponse.success("OK", res);
        } catch (SAXParseException e) {
            logger.error("XML错误", e);
            return BaseResponse.failure(e.getMessage());
        } catch (JAXBException e) {
            return BaseResponse.failure(ExceptionUtil.getJAXBErrMsg(e));
        } catch (IOException e) {
            return BaseResponse.failure(e.getMessage());
        } catch (SAXException e) {
            return BaseResponse.failure(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.failure(e.getMessage());
        }
    }


    /**
     * Demo获取
     */
    @PostAndGetMapping("/demo.do")
    public void xmlDemo(HttpServletRequest request, HttpServletResponse response) {
        try {
            String demoContent = serviceUpdateService.getDemoXml();
            // The method returns void because the template is written to the response as a
            // download; a failure is written there too through fileFailure.
            BaseResponse.fileSuccess(response, demoContent, "地图服务更新范围模板.xml");
        } catch (Exception e) {
            logger.error("导出失败:", e);
            BaseResponse.fileFailure(response, e.getMessage());
        }
    }

    /**
     * 开启扫描更新任务
     *
     * @param filterNames 服务名过滤条件
     */
    @PostAndGetMapping("/scanUpdate")
    public BaseResponse scanUpdate(String filterNames) {
        try {
            // Null goes in the id slot and the name filter in the second slot, the reverse of the
            // data controller's call; on error only a fixed message is returned, without the
            // exception text.
            String message = updateCheckService.startCheck(null, filterNames);
            return BaseResponse.success(message);
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.failure("扫描更新任务失败");
        }
    }


}
