/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * statistics of a data service's features within a region.
 */
package com.northpool.service.manager.cell;

public interface ITileDataCellManager {

    /**
     * UTF-8 JSON {"count", "area", "length"} of the features of data service (or vector service
     * layer) id that intersect the WKT region, measured inside it; empty when it cannot be computed.
     * filter, fields and options are not used by the stand-in.
     */
    byte[] getArea(String id, String layerName, String filter, String wkt, String fields, Object options);
}
