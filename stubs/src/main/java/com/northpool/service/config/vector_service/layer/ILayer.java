/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a layer of a vector service.
 */
package com.northpool.service.config.vector_service.layer;

import java.util.Map;

public interface ILayer {

    String getId();

    LayerBean getBean();

    LayerBean.Label getLabel();

    int getBeginLevel();

    int getEndLevel();

    /**
     * One entry per level from the begin to the end level.
     */
    Map<Integer, ILayerLevel> getLevelMap();
}
