package org.lanvitia.manager.service.update.mvc.bean.query;

/**
 * 地图服务更新列表查询条件：与数据服务的相同，id 为地图服务id
 */
public class VectorUpdateQueryBean extends DataUpdateQueryBean {
}
