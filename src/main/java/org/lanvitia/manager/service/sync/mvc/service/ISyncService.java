/*
 * Contract for keeping this manager's data service, vector service and data source records in step
 * with sync requests, and for reporting cut status back to a calling application.
 */
package org.lanvitia.manager.service.sync.mvc.service;

import java.util.Map;

import org.lanvitia.manager.base.bean.DataSourceInfoBean;
import org.lanvitia.manager.service.sync.mvc.bean.DataServiceBean;

public interface ISyncService {

  void saveDataService(DataServiceBean dataServiceBean);

  void deleteDataService(String ids, String userId);

  void deleteVectorService(String ids, String userId);

  void deleteVectorServiceByName(String name);

  void sendCutStatus(String sourceApp, String taskId, Integer status);

  Map<String, DataSourceInfoBean> findDatasource(String serviceIds);

}
