/*
 * Removes temporary vector services from the map server. It lists every registered vector service
 * and keeps the ids that are exactly "temp_" followed by digits. It then unregisters each of those
 * ids and returns the number that were removed without error.
 */
package org.lanvitia.manager.devtool.vector.service.impl;

import com.northpool.resources.command.QueryFilter;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.devtool.vector.service.IDevVectorService;

@Service
public class DevVectorServiceImpl implements IDevVectorService {

  Logger log = LoggerFactory.getLogger(getClass());

  final MapServerClient msClient;

  public DevVectorServiceImpl(MapServerClient msClient) {
    this.msClient = msClient;
  }


  @Override
  public Integer clearTempService() {
    IVectorServiceManager vectorServiceManager = msClient.getClient().getVectorServiceManager();
    // Anchored at both ends, so find() acts as a full match: "temp_42" matches, while "temp_4a"
    // and "mytemp_1" do not.
    Pattern p = Pattern.compile("^temp_\\d+$");

    List<String> vecIds = new ArrayList<>();
    /**
     * 查询所有临时发布的矢量服务
     */
    vectorServiceManager.list(new QueryFilter()).forEach((vector)->{
      // Null entries in the listing are skipped rather than dereferenced.
      if(vector == null){
        return;
      }
      Boolean isTempId = p.matcher(vector.getId()).find();
      if(isTempId){
        vecIds.add(vector.getId());
      }
    });

    /**
     * 执行移除操作
     */
    List<String> failIds = new ArrayList<>();
    // Ids are unregistered one at a time. A failure is logged and recorded, and the loop continues
    // with the remaining ids.
    for (String id : vecIds) {
      try {
        vectorServiceManager.unRegister(id);
      } catch (Exception ex) {
        failIds.add(id);
        log.error("移除临时服务失败：{}", id, ex);
      }
    }

    // For example, if 5 ids matched and 2 failed to unregister, the method returns 3.
    return vecIds.size() - failIds.size();
  }
}
