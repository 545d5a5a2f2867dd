/*
 * Publishes one stored style to the map server engine as a task with a start and rollback step.
 * start builds a StyleBean keyed by service and style id, derives its extent from the style's
 * center and zoom, decompresses the gzip content into JSON and saves it through the engine's style
 * manager; rollback removes that same key. Failures in start surface as BusinessException, while
 * rollback only logs.
 */
package org.lanvitia.manager.style.mvc.service.impl;

import com.northpool.gis.vector_cut.screenloction.utils.GeometryUtils;
import com.northpool.service.config.style.IStyleService;
import com.northpool.service.config.style.StyleBean;
import com.northpool.service.config.style.StyleShell;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.manager.style.IStyleManager;

import java.io.IOException;

import org.locationtech.jts.geom.Point;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.task.BaseMapserverTask;
import org.lanvitia.manager.base.utils.GzipUtils;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.service.data.mvc.service.impl.ServiceGridServiceImpl;
import org.lanvitia.manager.style.mvc.dto.TbStyleEntity;

public class SaveStyle2MapserverTask implements BaseMapserverTask {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private MapServerClient msClient;
    private String belongService;
    private String styleId;
    private byte[] styleContent;
    private TbStyleEntity style;

    /**
     * 发布样式到地图服务器
     *
     * @param msClient 客户端
     * @param belongService 所属服务
     * @param styleId 样式ID
     * @param styleContent 样式内容
     * @param style 样式
     */
    public SaveStyle2MapserverTask(MapServerClient msClient, String belongService, String styleId, byte[] styleContent, TbStyleEntity style) {
        this.msClient = msClient;
        this.belongService = belongService;
        this.styleId = styleId;
        this.styleContent = styleContent;
        this.style = style;
    }

    @Override
    public void start() {

        // The service is looked up by the entity's belongService, not the constructor argument, to
        // read its resolution list.
        IVectorService vectorService = msClient.getClient().getVectorServiceManager().get(style.getBelongService());
        double[] resolutions = vectorService.getBean().getResolutions();
        //获取分辨率，若无则使用默认网格的分辨率
        if (resolutions == null) {
            // When the service defines no resolutions, those of grid "-1" are used instead.
            resolutions = new ServiceGridServiceImpl().getMsGridById("-1").getResolutions();
        }
        // 坐标
        Point point = (Point) GeometryUtils.getGeometryFromWkt(style.getCenter());
        double[] bounds = getBoundsByCenterAndZoom(
                resolutions,
                point,
                style.getZoom());

        StyleBean styleBean = new StyleBean();
        // This "service_styleId" uuid is the key rollback removes, so both places must build it
        // the same way.
        styleBean.setUuid(belongService + "_" + styleId);
        styleBean.setName(styleId);
        styleBean.setOwnServer(belongService);
        styleBean.setXmin(bounds[0]);
        styleBean.setYmin(bounds[1]);
        styleBean.setXmax(bounds[2]);
        styleBean.setYmax(bounds[3]);
        try {
            // Content arrives gzip-compressed and is handed to the engine as plain JSON; a read
            // failure becomes a BusinessException.
            styleBean.setStyleJson(GzipUtils.uncompressed(styleContent));
        } catch (IOException e) {
            logger.error("读取样式信息失败", e);
            throw new BusinessException("读取样式信息失败");
        }

        IStyleService styleService = new StyleShell(styleBean);
        IStyleManager manager = msClient.getClient().getStyleManager();
        try {
            // Any engine exception is wrapped in a BusinessException that carries the engine's
            // message.
            manager.save(styleService);
        } catch (Exception e) {
            logger.error("引擎保存样式失败", e);
            throw new BusinessException("保存样式失败，引擎错误" + e.getMessage());
        }
    }

    @Override
    public void rollback() {
        IStyleManager manager = msClient.getClient().getStyleManager();
        try {
            // Removal failures are logged at warn and not rethrown.
            manager.remove(new String[]{belongService + "_" + styleId});
        } catch (Exception e) {
            logger.warn("回滚失败", e);
        }
    }

    /*
     * 函数功能：根据中心点、缩放级别推算出对应范围
     * @param  resolutions 各级别的分辨率
     * @param  center  中心点
     * @param  zoom 缩放级别
     * @return bounds [xmin, ymin, xmax, ymax]
     */
    private double[] getBoundsByCenterAndZoom(double[] resolutions, Point center, Integer zoom) {

        if (center == null) {
            throw new BusinessException("保存失败,样式中心点为空");
        }
        // The extent is sized for a fixed 2120 by 1280 pixel view centred on the point.
        int pxWidth = 2120;
        int pxHeight = 1280;
        double x = center.getX();
        double y = center.getY();
        //计算缩略图范围
        double resolution = resolutions[zoom];
        double xr = resolution * pxWidth / 2;
        double yr = resolution * pxHeight / 2;
        double xmin = x - xr;
        double xmax = x + xr;
        double ymin = y - yr;
        double ymax = y + yr;
        return new double[]{xmin, ymin, xmax, ymax};
    }
}
