/*
 * Computes a rectangular extent around a single point for a zoom level and returns it as left,
 * bottom, right, top.
 */
package org.lanvitia.manager.base.utils;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.lanvitia.manager.base.constants.ResolutionConstants;

public class BboxUtils {


    public static Double[] getBbox(Geometry center, int level) throws Exception {
        if (center == null) {
            throw new Exception("中心点不能为空");
        }
        if (level < 0 || level > 20) {
            throw new Exception("不在层级范围内");
        }
        // These are half-extents: the level's resolution times 1366 across and 700 up, halved.
        // With a resolution of 0.5, the width is 341.5 and the height is 175.
        double width = ResolutionConstants.resolution[level] * 1366 / 2;
        double height = ResolutionConstants.resolution[level] * 700 / 2;
        Coordinate[] points = center.getCoordinates();
        if (points.length != 1) {
            throw new Exception("中心点错误");
        }
        double left = points[0].x - width;
        double bottom = points[0].y - height;
        double right = points[0].x + width;
        double top = points[0].y + height;
        return new Double[]{left,bottom,right,top};
    }
}
