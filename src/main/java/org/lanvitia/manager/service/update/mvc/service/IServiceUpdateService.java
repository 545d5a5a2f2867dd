/*
 * Declares the service-level counterpart of the data update operations: listing, pending
 * auto-update records, immediate and cron-deferred updates, rollback over a parsed
 * ServiceUpdateRoot, deletion with an optional recheck, upload checking and a demo XML.
 */
package org.lanvitia.manager.service.update.mvc.service;

import java.util.List;

import javax.xml.bind.JAXBException;

import org.springframework.web.multipart.MultipartFile;
import org.lanvitia.manager.service.update.mvc.bean.query.VectorUpdateQueryBean;
import org.lanvitia.manager.service.update.mvc.bean.xml.ServiceUpdateRoot;
import org.lanvitia.manager.service.update.mvc.dto.TbAutoUpdateEntity;
import org.lanvitia.manager.service.update.mvc.dto.TbUpdatePlanEntity;
import org.xml.sax.SAXException;

public interface IServiceUpdateService {


    /**
     * Returns a plain Object rather than a typed page, so callers must know the concrete result
     * shape.
     */
    public Object list(VectorUpdateQueryBean filter);

    public List<TbAutoUpdateEntity> getUpdateInfo(VectorUpdateQueryBean filter);


    /**
     * Plan-based variant; it declares only the XML parsing exceptions, while the data-side version
     * declares Exception.
     */
    public void startServiceUpdateTask(TbUpdatePlanEntity updatePlanEntity) throws JAXBException, SAXException;


    /**
     * updateInfo is stored on the timeline node; layerTimeStamp is the push update's json of the
     * last update time of each data service.
     */
    public void startServiceUpdateTask(
            String id,
            Long timeStamp,
            String updateData,
            Integer updateSourceType,
            String updateInfo,
            String layerTimeStamp
    ) throws JAXBException, SAXException;


    /**
     * Takes the already parsed ServiceUpdateRoot rather than raw XML, with the same timeStamp and
     * nextTime pair as the data-side rollback.
     */
    public void startUpdateRollbackTask(String dataId,
                                        ServiceUpdateRoot updateRoot,
                                        Long timeStamp,
                                        Long nextTime);

    public void addDeferredUpdateTask(String id,
                                      String xml,
                                      String cronTime,
                                      Long timeStamp,
                                      Integer updateSourceType)
            throws JAXBException, SAXException;

    public void delete(String id, boolean reCheck) throws JAXBException, SAXException;


    /**
     * Unlike the data-side check, this one also takes the data id and may throw any Exception.
     */
    public String checkXml(MultipartFile multipartFile, String dataId) throws Exception;


    public String getDemoXml();


}
