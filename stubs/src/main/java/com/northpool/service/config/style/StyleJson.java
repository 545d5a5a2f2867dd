/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a style document. It keeps every key of the JSON it is read from; getLayers()
 * gives its "layers" as Layer (those with "data") and group layers, which edit the document in place.
 */
package com.northpool.service.config.style;

import com.alibaba.fastjson.JSONObject;
import com.northpool.service.config.style.layer.AbstractLayer;

import java.util.List;

public class StyleJson extends JSONObject {

    public List<AbstractLayer> getLayers() {
        return AbstractLayer.wrap(getJSONArray("layers"));
    }
}
