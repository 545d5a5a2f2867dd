/*
 * Holds one pyramid level read by Jackson from an element or attribute named id or resolution;
 * both are boxed, so a missing value stays null instead of becoming 0.
 */
package org.lanvitia.manager.service.data.mvc.bean.grid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 金字塔级别：LevelInfo 节点下的 id 与 resolution
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LevelInfo {

    private Integer id;
    private Double resolution;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getResolution() {
        return resolution;
    }

    public void setResolution(Double resolution) {
        this.resolution = resolution;
    }
}
