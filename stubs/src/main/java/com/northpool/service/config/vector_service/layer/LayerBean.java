/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a layer of a vector service: the data set it draws, its levels, its label and
 * per-level filter expressions.
 */
package com.northpool.service.config.vector_service.layer;

import com.northpool.service.config.Constants.LABEL_TYPE;

import java.util.HashMap;
import java.util.Map;

public class LayerBean {

    /**
     * Added to a layer name to name its label layer.
     */
    public static final String LABEL_SUFFIX = "_label";

    private String id;
    private String dataSetId;
    private int beginLevel;
    private int endLevel;
    private Label label;
    private boolean labelOnly;
    private Map<Integer, String> filterExpressions = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDataSetId() {
        return dataSetId;
    }

    public void setDataSetId(String dataSetId) {
        this.dataSetId = dataSetId;
    }

    public int getBeginLevel() {
        return beginLevel;
    }

    public void setBeginLevel(int beginLevel) {
        this.beginLevel = beginLevel;
    }

    public int getEndLevel() {
        return endLevel;
    }

    public void setEndLevel(int endLevel) {
        this.endLevel = endLevel;
    }

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public boolean isHaveLabel() {
        return label != null;
    }

    public boolean isLabelOnly() {
        return labelOnly;
    }

    public void setLabelOnly(boolean labelOnly) {
        this.labelOnly = labelOnly;
    }

    public Map<Integer, String> getFilterExpressions() {
        return filterExpressions;
    }

    public void setFilterExpressions(Map<Integer, String> filterExpressions) {
        this.filterExpressions = filterExpressions;
    }

    public static class Label {

        private LABEL_TYPE type;

        public LABEL_TYPE getType() {
            return type;
        }

        public void setType(LABEL_TYPE type) {
            this.type = type;
        }
    }
}
