/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a layer of a style document: a group layer with "children", or a Layer.
 */
package com.northpool.service.config.style.layer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbstractLayer extends JSONObject {

    public AbstractLayer(Map<String, Object> map) {
        super(map);
    }

    public List<AbstractLayer> getChildren() {
        return wrap(getJSONArray("children"));
    }

    /**
     * Views on the layers of the array; changes to them change the array's objects.
     */
    public static List<AbstractLayer> wrap(JSONArray array) {
        List<AbstractLayer> layers = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            layers.add(item.containsKey("data") ? new Layer(item) : new AbstractLayer(item));
        }
        return layers;
    }
}
