/*
 * Enumerates the area, length and count statistics service kinds, each carrying a display name
 * returned by getName.
 */
package org.lanvitia.manager.base.constants;

/**
 * 服务能力类型
 *
 */
public enum AbilityType {
    AREASTATISTICS("面积统计服务"), // 面积
    LENTHSTATISTICS("长度统计服务"),// 长度
    COUNTSTATISTIC("数量统计服务");// 数量

    private String name;

    AbilityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
