/*
 * Grid units with integer codes: meter is 0 and degrees is 1.
 */
package org.lanvitia.manager.base.constants;

public enum GridUnitType {
    meter(0), degrees(1);

    private Integer code;

    GridUnitType(int code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
