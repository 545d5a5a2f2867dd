/*
 * Carries the tiling parameters as plain arrays: resolutions whose array position is the level,
 * and an integer origin of x then y; nothing here checks array lengths or order.
 */
package org.lanvitia.manager.service.data.mvc.bean.grid;

/**
 * 切片所需的金字塔信息：原点与按级别（0-30）排列的分辨率
 */
public class MsGridBean {

    private double[] resolutions;
    /**
     * 原点 {x, y}
     */
    private int[] origin;

    public double[] getResolutions() {
        return resolutions;
    }

    public void setResolutions(double[] resolutions) {
        this.resolutions = resolutions;
    }

    public int[] getOrigin() {
        return origin;
    }

    public void setOrigin(int[] origin) {
        this.origin = origin;
    }
}
