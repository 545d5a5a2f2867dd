/*
 * Exposes the /sync endpoints that save and delete data and map service records and look up data
 * source details. Each handler rejects blank required parameters with a failure BaseResponse
 * before it delegates to ISyncService.
 */
package org.lanvitia.manager.service.sync.mvc.action;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.lanvitia.manager.base.response.BaseResponse;
import org.lanvitia.manager.base.response.PostAndGetMapping;
import org.lanvitia.manager.service.data.mvc.service.IDataServiceService;
import org.lanvitia.manager.service.sync.mvc.bean.DataServiceBean;
import org.lanvitia.manager.service.sync.mvc.service.ISyncService;
import org.lanvitia.manager.service.vector.mvc.service.IVectorServiceService;

@RestController
@RequestMapping("/sync")
public class SyncServiceAction {

  private final Logger logger = LoggerFactory.getLogger(this.getClass());

  final ISyncService syncService;

  final IDataServiceService dataService;

  final IVectorServiceService vectorService;

  public SyncServiceAction(ISyncService syncService, IDataServiceService dataService,
                           IVectorServiceService vectorService) {
    this.syncService = syncService;
    this.dataService = dataService;
    this.vectorService = vectorService;
  }

  /**
   * A blank userId fails here without reaching the service. Any exception from the save is logged
   * and its message is returned as a failure instead of being propagated.
   */
  @PostAndGetMapping("/data/save.do")
  public BaseResponse saveDataService(DataServiceBean dataServiceBean) {
    try {
      if (StringUtils.isBlank(dataServiceBean.getUserId())) {
        return BaseResponse.failure("userId 不能为空");
      }
      syncService.saveDataService(dataServiceBean);
      return BaseResponse.success("保存成功", null);
    } catch (Exception e) {
      logger.error("保存失败： ", e);
      return BaseResponse.failure(e.getMessage());
    }
  }


  /**
   * serviceId may hold several comma-separated ids. Exceptions from the ownership and in-use
   * checks are not caught here.
   */
  @PostAndGetMapping("/data/delete.do")
  public BaseResponse dataDel(String serviceId, String userId) {
    if (StringUtils.isBlank(serviceId)) {
      return BaseResponse.failure("serviceId 不能为空");
    }
    if (StringUtils.isBlank(userId)) {
      return BaseResponse.failure("userId 不能为空");
    }
    syncService.deleteDataService(serviceId, userId);
    return BaseResponse.success("删除成功");
  }

  /**
   * Same parameter checks as data deletion; in the service, ownership is the only condition for
   * removal.
   */
  @PostAndGetMapping("/vector/delete.do")
  public BaseResponse vectorDel(String serviceId, String userId) {
    if (StringUtils.isBlank(serviceId)) {
      return BaseResponse.failure("serviceId 不能为空");
    }
    if (StringUtils.isBlank(userId)) {
      return BaseResponse.failure("userId 不能为空");
    }
    syncService.deleteVectorService(serviceId, userId);
    return BaseResponse.success("删除成功");
  }

  /**
   * Removes a map service by name with no userId check, through the service's unregister path.
   */
  @PostAndGetMapping("/vector/deleteByName.do")
  public BaseResponse vectorDel(String name) {
    if (StringUtils.isBlank(name)) {
      return BaseResponse.failure("name 不能为空");
    }
    syncService.deleteVectorServiceByName(name);
    return BaseResponse.success("删除成功");
  }

  /**
   * serviceIds is a comma-separated list. The result maps each service id that has a stored data
   * source to its connection details.
   */
  @PostAndGetMapping("/data/datasourceInfo.do")
  public BaseResponse findDatasource(String serviceIds) {
    if (StringUtils.isBlank(serviceIds)) {
      return BaseResponse.failure("serviceIds 不能为空");
    }
    return BaseResponse.success("OK", syncService.findDatasource(serviceIds));
  }


}
