/*
 * Maps one row of tb_auto_update with JPA field access, because @Id is on a field. @Table names no
 * schema, so the default one applies. A row pairs a layer and a wkt with a time, the ids of a data
 * service and a vector service, and a data service name. Unlike the timeline entities, this class
 * declares no id generator and maps wkt as a plain column without a custom type.
 */
package org.lanvitia.manager.service.update.mvc.dto;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "tb_auto_update")
public class TbAutoUpdateEntity {
    /**
     * No generator is declared, so the id must be supplied through a constructor or setId before
     * the entity is persisted.
     */
    @Id
    @Column(name = "f_id")
    private String id;

    @Column(name = "f_layer")
    private String layer;

    @Column(name = "f_wkt")
    private String wkt;

    @Column(name = "f_time")
    private Timestamp time;

    @Column(name = "f_data_service_id")
    private String dataServiceId;

    @Column(name = "f_vector_service_id")
    private String vectorServiceId;

    /**
     * Neither constructor sets this field; only setDataServiceName fills it, so rows built through
     * a constructor keep it null until then.
     */
    @Column(name = "f_data_service_name")
    private String dataServiceName;

    public TbAutoUpdateEntity(String id, String layer, String wkt, Timestamp time, String dataServiceId, String vectorServiceId) {
        this.id = id;
        this.layer = layer;
        this.wkt = wkt;
        this.time = time;
        this.dataServiceId = dataServiceId;
        this.vectorServiceId = vectorServiceId;
    }

    /**
     * Leaves both service ids and the data service name null.
     */
    public TbAutoUpdateEntity(String id, String layer, String wkt, Timestamp time) {
        this.id = id;
        this.layer = layer;
        this.wkt = wkt;
        this.time = time;
    }

    /**
     * JPA needs this no-argument constructor to create instances when it loads rows.
     */
    public TbAutoUpdateEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }

    public String getWkt() {
        return wkt;
    }

    public void setWkt(String wkt) {
        this.wkt = wkt;
    }

    public Timestamp getTime() {
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    public String getDataServiceId() {
        return dataServiceId;
    }

    public void setDataServiceId(String dataServiceId) {
        this.dataServiceId = dataServiceId;
    }

    public String getVectorServiceId() {
        return vectorServiceId;
    }

    public void setVectorServiceId(String vectorServiceId) {
        this.vectorServiceId = vectorServiceId;
    }

    public String getDataServiceName() {
        return dataServiceName;
    }

    public void setDataServiceName(String dataServiceName) {
        this.dataServiceName = dataServiceName;
    }
}
