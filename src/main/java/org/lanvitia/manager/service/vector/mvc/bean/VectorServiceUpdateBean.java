/*
 * Edit request for one map service, carrying the row id, the service name used as the engine's
 * service id, and a display alias, with no validation.
 */
package org.lanvitia.manager.service.vector.mvc.bean;

/**
 * 地图服务编辑参数
 */
public class VectorServiceUpdateBean {

    private String id;
    /**
     * 服务名（引擎中的服务id）
     */
    private String name;
    private String alias;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
