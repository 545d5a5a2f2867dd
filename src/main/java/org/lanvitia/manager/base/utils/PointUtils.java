/*
 * Turns simple point text such as Point(x y) into a JTS Point with a spatial reference id. It does
 * this by cutting out the bracketed part and splitting it on one space, not with a full WKT
 * parser. The one-argument form always uses 4326.
 */
package org.lanvitia.manager.base.utils;

import org.apache.commons.lang3.StringUtils;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.PrecisionModel;
import org.lanvitia.manager.base.exception.BusinessException;

public class PointUtils {

    /**
     * Point(110.3777513491585 39.74734951760005)
     *
     * @param wkt
     * @param srid
     * @return
     */
    public static Point getPointByWkt(String wkt, Integer srid) {
        if (srid == null) {
            // A null srid falls back to 4326.
            srid = 4326;
        }
        if (StringUtils.isEmpty(wkt)) {
            return null;
        }
        if (!wkt.contains(")")) {
            throw new BusinessException("wkt格式错误");
        }
        // Takes the text between the first '(' and the first ')'. With no '(' the cut starts at
        // index 0, so "1 2)" still parses as 1 and 2.
        wkt = wkt.substring(wkt.indexOf("(") + 1, wkt.indexOf(")"));
        // A leading or doubled space adds an empty part and is rejected; a non-numeric part makes
        // Double.valueOf throw NumberFormatException.
        String[] coorArr = wkt.split(" ");
        if (coorArr.length != 2) {
            throw new BusinessException("wkt格式错误");
        }
        double x = Double.valueOf(coorArr[0]);
        double y = Double.valueOf(coorArr[1]);
        Coordinate coor = new Coordinate(x, y);
        return new Point(coor, new PrecisionModel(), srid);
    }

    public static Point getPointByWkt(String wkt) {
        Integer srid = 4326;
        if (StringUtils.isEmpty(wkt)) {
            return null;
        }
        if (!wkt.contains(")")) {
            throw new BusinessException("wkt格式错误");
        }
        wkt = wkt.substring(wkt.indexOf("(") + 1, wkt.indexOf(")"));
        String[] coorArr = wkt.split(" ");
        if (coorArr.length != 2) {
            throw new BusinessException("wkt格式错误");
        }
        double x = Double.valueOf(coorArr[0]);
        double y = Double.valueOf(coorArr[1]);
        Coordinate coor = new Coordinate(x, y);
        return new Point(coor, new PrecisionModel(), srid);
    }
}
