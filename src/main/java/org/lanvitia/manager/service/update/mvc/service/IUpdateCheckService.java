/*
 * Declares the incremental update check: a job initializer and a per-id check of XML.
 */
package org.lanvitia.manager.service.update.mvc.service;

public interface IUpdateCheckService {

    /**
     * 增量更新检查
     */
    void initUpdateCheckJob();

    public String startCheck(String id, String xml) throws Exception;

}
