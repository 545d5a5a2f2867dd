package org.lanvitia.manager.base.constants;

import com.northpool.gis.vector_cut.screenloction.utils.GeometryUtils;

import org.locationtech.jts.geom.Geometry;

/**
 * 空间常量数据
 * 
 * 
 */
public class SpaceConstants {
    // 角度
    public final static String DEGREES = "POLYGON ((-180 -90, -180 90, 180 90, 180 -90, -180 -90))";
    // 米
    public final static String METER =
            "POLYGON ((-20037508.342789244 -20037508.342789236, -20037508.342789244 20037508.342789244, 20037508.342789244 20037508.342789244, 20037508.342789244 -20037508.342789236, -20037508.342789244 -20037508.342789236))";

    // 角度
    public final static Geometry DEGREES_GEOMETRY = GeometryUtils.getGeometryFromWkt(DEGREES);
    // 米
    public final static Geometry METER_GEOMETRY = GeometryUtils.getGeometryFromWkt(METER);
}
