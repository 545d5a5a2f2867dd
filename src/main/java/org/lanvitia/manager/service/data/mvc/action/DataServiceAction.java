/*
 * Handles data services under /service/data: registration, update, deletion, groups, cache and cut
 * tasks, area queries, field info and service abilities. Every endpoint forwards to
 * IDataServiceService and wraps the result in a BaseResponse. None of them catches exceptions, so
 * failures propagate to Spring's exception handling instead of becoming failure responses.
 * Register, bulk register, delete, group save and group delete carry @OpLog with {0}/{1}
 * templates, which record the operation type and detail text.
 */
package org.lanvitia.manager.service.data.mvc.action;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.lanvitia.manager.auth.mvc.utils.LoginUtils;
import org.lanvitia.manager.base.aop.OpLog;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.log.mvc.bean.OpTypeEnum;
import org.lanvitia.manager.service.data.mvc.bean.query.DataServiceQueryBean;
import org.lanvitia.manager.service.data.mvc.bean.query.DataServiceUpdateBean;
import org.lanvitia.manager.service.data.mvc.bean.query.ServiceAbilityQueryBean;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceGroupEntity;
import org.lanvitia.manager.service.data.mvc.dto.TbServiceAbilityEntity;
import org.lanvitia.manager.service.data.mvc.dto.VTbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.VTbServiceAbilityEntity;
import org.lanvitia.manager.service.data.mvc.service.IDataServiceService;

@RestController
@RequestMapping("/service/data")
public class DataServiceAction {

    @Autowired
    public IDataServiceService dataService;
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The filter bean is bound from request parameters, and the result is a Spring Data Page
     * holding paging metadata as well as content.
     */
    @PostAndGetMapping("/list.do")
    public BaseResponse list(DataServiceQueryBean filter) {
        Page<VTbDataServiceEntity> list = dataService.list(filter);
        return BaseResponse.success("获取成功", list);
    }

    @PostAndGetMapping("/detail.do")
    public BaseResponse detail(String id) {
        VTbDataServiceEntity detail = dataService.detail(id);
        return BaseResponse.success("获取成功", detail);
    }

    /**
     * Only POST is mapped here. The user id comes from the login session and overwrites any userid
     * the client sent in the form.
     */
    @PostMapping("/register.do")
    @OpLog(name = "数据服务", detail = "【{0}】分组新增数据服务：{1} ", opType = OpTypeEnum.DATA_ADD_SERVICE)
    public BaseResponse register(TbDataServiceEntity data) throws Exception {
        String userId = LoginUtils.getLoginUser().getId();
        data.setUserid(userId);
        TbDataServiceEntity entity = dataService.register(data);
        return BaseResponse.success("保存成功", entity);
    }

    /**
     * Unlike register, update takes a separate update bean and does not stamp the current user.
     */
    @PostMapping("/update.do")
    public BaseResponse update(DataServiceUpdateBean data) throws Exception {
        TbDataServiceEntity entity = dataService.update(data);
        return BaseResponse.success("保存成功", entity);
    }

    @PostAndGetMapping("/updateEngineCache.do")
    public BaseResponse updateEngineCache(String id) throws Exception {
        dataService.updateEngineCache(id);
        return BaseResponse.success("更新成功");
    }

    /**
     * datas must be a JSON array of TbDataServiceEntity objects parsed by fastjson. The current
     * user id is handed to the service separately rather than set on each entity here.
     */
    @PostMapping("/register/mult.do")
    @OpLog(name = "数据服务", detail = "【{0}】分组新增数据服务：{1} ", opType = OpTypeEnum.DATA_ADD_SERVICE)
    public BaseResponse multRegister(String datas) throws Exception {
        String userId = LoginUtils.getLoginUser().getId();
        List<TbDataServiceEntity> arr = JSON.parseArray(datas, TbDataServiceEntity.class);
        dataService.multRegister(arr, userId);
        return BaseResponse.success("注册成功");
    }

    /**
     * ids is passed as one string; how it is split is up to the service.
     */
    @PostMapping("/delete.do")
    @OpLog(name = "数据服务", detail = "【{0}】分组删除数据服务：{1} ", opType = OpTypeEnum.DATA_DEL_SERVICE)
    public BaseResponse delete(String ids) {
        dataService.unregister(ids);
        return BaseResponse.success("删除成功");
    }

    @PostAndGetMapping("/group/save.do")
    @OpLog(name = "数据服务", detail = "{0}分组: {1} ", opType = OpTypeEnum.DATA_ADD_GROUP)
    public BaseResponse addGroup(TbDataServiceGroupEntity group) {
        dataService.addGroup(group);
        return BaseResponse.success("保存成功");
    }

    @PostAndGetMapping("/group/list.do")
    public BaseResponse getGroup() {
        List<TbDataServiceGroupEntity> list = dataService.getGroup();
        return BaseResponse.success("获取成功", list);
    }

    /**
     * Either Boolean flag is null when the request omits it, and it is forwarded as-is.
     */
    @PostAndGetMapping("/group/delete.do")
    @OpLog(name = "数据服务", detail = "删除分组【{0}】及分组下数据服务: {1}", opType = OpTypeEnum.DATA_DEL_GROUP)
    public BaseResponse deleteGroup(String id, Boolean deleteCut, Boolean deleteTile) {
        dataService.deleteGroup(id, deleteCut, deleteTile);
        return BaseResponse.success("删除成功");
    }

    /**
     * The service returns a task id, which is sent back so the client can refer to the submitted
     * cut.
     */
    @PostMapping("/cut.do")
    public BaseResponse cut(String id, String config) throws Exception {
        String taskId = dataService.cut(id, config);
        return BaseResponse.success("提交成功", taskId);
    }

    @PostAndGetMapping("/updateAll.do")
    public BaseResponse updateAll() throws Exception {
        dataService.updateAll();
        return BaseResponse.success("更新成功");
    }

    @PostAndGetMapping("/areaCache.do")
    public BaseResponse areaCache(String id, String config) throws Exception {
        dataService.areaCache(id, config);
        return BaseResponse.success("更新成功");
    }

    @PostAndGetMapping("/cutFeature.do")
    public BaseResponse cutFeature(String id, String config) {
        dataService.cutFeature(id, config);
        return BaseResponse.success("更新成功");
    }

    @PostAndGetMapping("/areaStatis.do")
    public BaseResponse areaStatis(String id, String config) {
        dataService.areaStatis(id, config);
        return BaseResponse.success("更新成功");
    }

    /**
     * The service returns raw bytes, which are decoded as UTF-8 into the response data. The
     * success message text matches the update endpoints.
     */
    @PostAndGetMapping("/areaQuery.do")
    public BaseResponse areaQuery(String key, String id, String layerName, String fields, String filter, String region) throws Exception {
        byte[] content = dataService.areaQuery(key, id, layerName, fields, filter, region);
        return BaseResponse.success("更新成功", new String(content, "utf-8"));
    }

    /**
     * Reads the whole uploaded file into memory as UTF-8 WKT text and passes it in the same
     * position as region, so this endpoint behaves like areaQuery with the geometry supplied as a
     * file.
     */
    @PostAndGetMapping("/areaQueryByFile.do")
    public BaseResponse areaQueryByFile(String key, String id, String layerName, String fields, String filter, @RequestParam("wktFile") MultipartFile wktFile) throws Exception {
        String wkt = new String(wktFile.getBytes(), "utf-8");
        byte[] content = dataService.areaQuery(key, id, layerName, fields, filter, wkt);
        return BaseResponse.success("更新成功", new String(content, "utf-8"));
    }

    /**
     * Returns a map of string lists keyed as the service defines for the given service id.
     */
    @PostAndGetMapping("/ability/getFieldInfo.do")
    public BaseResponse getFieldsInfo(String id) {
        Map<String, List<String>> fieldInfo = dataService.getFieldInfo(id);
        return BaseResponse.success("获取成功!", fieldInfo);
    }

    @PostAndGetMapping("/ability/save.do")
    public BaseResponse addAbility(TbServiceAbilityEntity data) {
        TbServiceAbilityEntity entity = dataService.addAbility(data);
        return BaseResponse.success("保存成功!", entity);
    }

    @PostAndGetMapping("/ability/list.do")
    public BaseResponse listAbilities(ServiceAbilityQueryBean filter) {
        Page<VTbServiceAbilityEntity> list = dataService.listAbilities(filter);
        return BaseResponse.success("获取成功", list);
    }

    @PostAndGetMapping("/ability/delete.do")
    public BaseResponse deleteAbility(String id) {
        dataService.deleteAbility(id);
        return BaseResponse.success("删除成功!");
    }

    /**
     * POST only. It returns a plain list of matches, unlike list.do, which returns a page.
     */
    @PostMapping("/name/match.do")
    public BaseResponse matchName(DataServiceQueryBean filter) {
        List<VTbDataServiceEntity> dataServices = dataService.matchName(filter);
        return BaseResponse.success("获取成功", dataServices);
    }
}
