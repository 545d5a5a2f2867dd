/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a style layer that draws one data layer ("data": the data service name).
 */
package com.northpool.service.config.style.layer;

import java.util.Map;

public class Layer extends AbstractLayer {

    public Layer(Map<String, Object> map) {
        super(map);
    }

    public String getData() {
        return getString("data");
    }

    public void setData(String data) {
        put("data", data);
    }
}
