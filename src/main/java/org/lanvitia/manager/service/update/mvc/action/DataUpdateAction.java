/*
 * Serves update-task requests under both "/update/data" and "/sync/update/data". Each handler
 * checks its bound parameters, hands the work to the data update, update plan or update check
 * service, and turns the result or any caught exception into a BaseResponse success or failure. A
 * save request either starts a layer update at once or queues a deferred task. XML parse and
 * binding errors are mapped to their own messages. The demo handler writes a file straight into
 * the servlet response instead of returning a body.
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
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.service.update.mvc.bean.query.DataUpdateQueryBean;
import org.lanvitia.manager.service.update.mvc.bean.query.SaveUpdateBean;
import org.lanvitia.manager.service.update.mvc.dto.TbAutoUpdateEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;
import org.lanvitia.manager.service.update.mvc.service.IDataUpdateService;
import org.lanvitia.manager.service.update.mvc.service.IUpdateCheckService;
import org.lanvitia.manager.service.update.mvc.service.IUpdatePlanService;
import org.lanvitia.manager.service.update.mvc.utils.ExceptionUtil;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

@RestController
@RequestMapping(value = {"/update/data", "/sync/update/data"})
public class DataUpdateAction {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private IDataUpdateService dataUpdateService;

    @Autowired
    private IUpdatePlanService updatePlanService;

    @Autowired
    private IUpdateCheckService updateCheckService;

    @PostAndGetMapping("/list.do")
    public BaseResponse getUpdateList(DataUpdateQueryBean filter) {
        try {
            // Only a type equal to TYPE_UPDATE_INFO returns the update-detail list; a null or any
            // other type falls through to the paged listing, so leaving type out still yields a
            // page.
            if (filter.getType() != null && filter.getType().equals(DataUpdateQueryBean.TYPE_UPDATE_INFO)) {
                List<TbAutoUpdateEntity> updateEntityList = dataUpdateService.getUpdateInfo(filter);
                return BaseResponse.success("获取更新详情成功", updateEntityList);
            } else {
                Page<Object> page = dataUpdateService.list(filter);
                return BaseResponse.success("获取成功", page);
            }
        } catch (Exception e) {
            // The exception is logged with its stack, and only its message goes back in the
            // failure, so nothing is thrown out of this endpoint.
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
            updatePlanService.saveUpdatePlan(autoUpdateTaskEntity);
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
        // An empty or null serviceId returns a failure before the plan service is called.
        if (StringUtils.isEmpty(serviceId)) {
            return BaseResponse.failure("参数 serviceId 为空");
        }
        try {
            return BaseResponse.success("获取更新计划成功", updatePlanService.findUpdatePlan(serviceId));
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

        // Unlike the other checks in this controller, an empty id is thrown as BusinessException
        // outside the try, so this method does not turn it into a failure response; it leaves the
        // handler as an exception.
        if (StringUtils.isEmpty(id)) {
            throw new BusinessException("参数 id 不能为空");
        }

        try {
            dataUpdateService.delete(id, true);
            return BaseResponse.success("删除更新成功");
        } catch (Exception e) {
            logger.error("删除更新失败", e);
            return BaseResponse.failure(e.getMessage());
        }
    }

    /**
     * 保存更新任务
     */
    @PostAndGetMapping("/saveTask.do")
    public BaseResponse saveTask(SaveUpdateBean params) {

        // 日期不能为空
        if (params.getTime() == null) {
            // Checks run in the order time, id, type, then the payload that matches the type, and
            // the first miss decides the message; type must be known non-null before the equals
            // calls below.
            return BaseResponse.failure("time 不能为空");
        }

        // 任务ID 不能为空
        if (StringUtils.isEmpty(params.getId())) {
            return BaseResponse.failure("id 不能为空");
        }
        // 类型不能为空
        if (params.getType() == null) {
            return BaseResponse.failure("type 不能为空");
        }
        // XML 不能为空
        if (params.getType().equals(SaveUpdateBean.TYPE_MANUAL_UPDATE) && StringUtils.isEmpty(params.getXml())) {
            // Manual updates need xml and push updates need wkt; a type matching neither constant
            // passes both checks with no payload required.
            return BaseResponse.failure("xml 不能为空");
        }
        // 推送更新 wkt 不能为空
        if (params.getType().equals(SaveUpdateBean.TYPE_PUSH_UPDATE) && StringUtils.isEmpty(params.getWkt())) {
            return BaseResponse.failure("推送更新 wkt 不能为空");
        }
        try {
            Integer updateSourceType = params.getType() == SaveUpdateBean.TYPE_MANUAL_UPDATE ? SaveUpdateBean.TYPE_MANUAL_UPDATE
                    : SaveUpdateBean.TYPE_PUSH_UPDATE;
            // Push updates send the wkt text as the update data and all others send the xml; for
            // example, with type TYPE_PUSH_UPDATE, a wkt set and xml empty, the wkt string is
            // passed on.
            String updateData = SaveUpdateBean.TYPE_PUSH_UPDATE.equals(updateSourceType)
                    ? params.getWkt()
                    : params.getXml();
            // A null or empty deferred value starts the update at once with the layer timestamp;
            // any non-empty value queues a deferred task, which gets no layer timestamp.
            if (StringUtils.isEmpty(params.getDeferred())) {
                // 立即开启图层更新
                dataUpdateService.startLayerUpdateTask(params.getId(), updateData, params.getTime(), updateSourceType,
                        params.getLayerTimeStamp());
            } else {
                // 添加延迟更新任务
                dataUpdateService.addDeferredUpdateTask(params.getId(), updateData, params.getDeferred(), params.getTime(), updateSourceType);
            }
            return BaseResponse.success("保存更新任务成功");
        } catch (SAXParseException e) {
            logger.error("XML错误", e);
            return BaseResponse.failure(e.getMessage());
        } catch (JAXBException e) {
            return BaseResponse.failure(ExceptionUtil.getJAXBErrMsg(e));
        } catch (IOException e) {
            e.printStackTrace();
            return BaseResponse.failure(e.getMessage());
        } catch (SAXException e) {
            e.printStackTrace();
            return BaseResponse.failure(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.failure(e.getMessage());
        }
    }

    /**
     * XML 校验
     */
    @PostAndGetMapping("/checkXml.do")
    public BaseResponse checkXml(MultipartFile file) {
        try {
            String res = dataUpdateService.checkXml(file);
            return BaseResponse.success("格式正确", res);
        } catch (SAXParseException e) {
            logger.error("XML错误", e);
            return BaseResponse.failure(e.getMessage());
        } catch (JAXBException e) {
            return BaseResponse.failure(ExceptionUtil.getJAXBErrMsg(e));
        } catch (Exception e) {
            e.printStackTrace();
            return BaseResponse.failure(e.getMessage());
        }
    }

    @PostAndGetMapping("/demo.do")
    public void xmlDemo(HttpServletRequest request, HttpServletResponse response) {
        try {
            String demoContent = dataUpdateService.getDemoXml();
            // The method returns void because the demo XML is written to the response as a
            // download under the given file name; a failure is also written to the response, not
            // returned.
            BaseResponse.fileSuccess(response, demoContent, "数据服务更新范围模板.xml");
        } catch (Exception e) {
            logger.error("导出失败:", e);
            BaseResponse.fileFailure(response, e.getMessage());
        }

    }

    @PostAndGetMapping("/scanUpdate")
    public BaseResponse scanUpdate(String filterIds) {
        try {
            // The ids go in the first argument with null as the second, which scopes the check by
            // id; the service controller uses the second slot for names instead.
            String message = updateCheckService.startCheck(filterIds, null);
            return BaseResponse.success(message);
        } catch (Exception e) {
            return BaseResponse.failure("扫描更新任务失败: " + e.getMessage());
        }
    }

}
