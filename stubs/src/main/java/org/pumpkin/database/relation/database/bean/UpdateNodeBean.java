/*
 * Replacement for the spatial table library (org.pumpkin.database.*), which cannot be had here:
 * one change record of a layer (a row of <schema>.tb_update_node).
 */
package org.pumpkin.database.relation.database.bean;

import java.sql.Timestamp;

public class UpdateNodeBean {

    private String targetLayer;
    private String wkt;
    private Timestamp operationTime;

    public UpdateNodeBean(String targetLayer, String wkt, Timestamp operationTime) {
        this.targetLayer = targetLayer;
        this.wkt = wkt;
        this.operationTime = operationTime;
    }

    public String getTargetLayer() {
        return targetLayer;
    }

    public String getWkt() {
        return wkt;
    }

    public Timestamp getOperationTime() {
        return operationTime;
    }
}
