/*
 * Enumerates spatial column geometry types; the single and multi variants of points, lines and
 * polygons share the same alias.
 */
package org.lanvitia.manager.base.constants;

/**
 * 数据表字段空间类型
 * 
 */
public enum GeometryType {
    POINT("点要素"), MULTIPOINT("点要素"), LINESTRING("线要素"), MULTILINESTRING("线要素"), POLYGON(
            "面要素"), MULTIPOLYGON("面要素");

    private String alias;

    GeometryType(String alias) {
        this.alias =alias;
    }

    public String getAlias(){
        return alias;
    }
}
