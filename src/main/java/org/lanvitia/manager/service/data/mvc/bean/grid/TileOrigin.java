/*
 * Holds a tile origin's X and Y, read from XML elements of those names and stored as rounded
 * integers.
 */
package org.lanvitia.manager.service.data.mvc.bean.grid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * 金字塔原点：TileOrigin 节点下的 X 与 Y。切片原点为整数，xml 中带小数的值（如 Esri 的
 * -20037508.342787）取最接近的整数。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TileOrigin {

    private Integer x;
    private Integer y;

    @JacksonXmlProperty(localName = "X")
    public Integer getX() {
        return x;
    }

    public void setX(Number x) {
        // Math.round gives a long that is cast to int: -20037508.342787 becomes -20037508, 2.5
        // becomes 3, -2.5 becomes -2; null stays null.
        this.x = x == null ? null : (int) Math.round(x.doubleValue());
    }

    @JacksonXmlProperty(localName = "Y")
    public Integer getY() {
        return y;
    }

    public void setY(Number y) {
        this.y = y == null ? null : (int) Math.round(y.doubleValue());
    }
}
