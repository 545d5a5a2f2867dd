/*
 * Declares the data-service update operations: paged timeline listing, pending auto-update
 * records, immediate and cron-deferred updates, rollback, deletion of a timeline node and checking
 * of an uploaded update XML. In the implementation shown, an update's tile time must be later than
 * the newest timeline node of its service, and deleting a node is how an applied or failed update
 * is undone.
 */
package org.lanvitia.manager.service.update.mvc.service;

import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.springframework.data.domain.Page;
import org.springframework.web.multipart.MultipartFile;
import org.lanvitia.manager.service.update.mvc.bean.query.DataUpdateQueryBean;
import org.lanvitia.manager.service.update.mvc.bean.xml.LayerUpdateRoot;
import org.lanvitia.manager.service.update.mvc.dto.SimpleDataTimeLineEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbAutoUpdateEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;
import org.xml.sax.SAXException;

public interface IDataUpdateService {


    /**
     * Pages timeline nodes, optionally filtered by service id and status and ordered by tile time;
     * the filter's simple flag picks a lighter node projection.
     */
    public Page<Object> list(DataUpdateQueryBean filter);

    public Page<SimpleDataTimeLineEntity> list(String id);

    /**
     * Returns the auto-update records of a data service that are newer than its last update time,
     * or all of them when no last time is set.
     */
    public List<TbAutoUpdateEntity> getUpdateInfo(DataUpdateQueryBean filter);


    /**
     * 立即更新
     *
     * @param updatePlanEntity : 任务信息实体
     */
    public void startLayerUpdateTask(TbUpdatePlanEntity updatePlanEntity) throws Exception;


    /**
     * 开始更新任务
     *
     * @param serviceId         : 数据服务ID
     * @param updateData        : xml 或者 json
     * @param time              : 瓦片时间戳
     * @param updateSourceType  : 接受更新数据的格式类型
     * @param lastLayerTime     : 上一次瓦片时间
     */
    public void startLayerUpdateTask(String serviceId,
                                     String updateData,
                                     Long time,
                                     Integer updateSourceType,
                                     String lastLayerTime) throws Exception;


    /**
     * 注册更新参数信息
     *
     * @param id       : 数据服务ID
     * @param xml      : xml 内容
     * @param cronTime : cron 表达式
     */
    public void addDeferredUpdateTask(String id, String xml,
                                      String cronTime,
                                      Long timeStamp,
                                      Integer updateSourceType) throws JAXBException, SAXException;

    /**
     * Queues a rollback over the root's WKT areas for the given tile time and next time, without
     * changing any timeline row.
     */
    public void startUpdateRollbackTask(String dataId,
                                        LayerUpdateRoot updateRoot,
                                        Long timeStamp,
                                        Long nextTime);


    /**
     * 删除更新
     */
    public void delete(String id, boolean reCheck) throws JAXBException, SAXException;


    /**
     * Validates an uploaded update XML and each WKT in it, and returns JSON holding the WKT list
     * and the raw XML text.
     */
    public String checkXml(MultipartFile multipartFile) throws IOException, JAXBException, SAXException;


    public String getDemoXml();

}
