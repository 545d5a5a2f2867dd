/*
 * Serves style thumbnails in two ways. thumb returns the stored thumbnail for a style id as
 * decoded image bytes. If none is stored, it returns a bundled default image, which it loads once
 * and keeps in a static field. getThumb renders a fresh thumbnail instead: it builds a bounding
 * box around a center point at a zoom level, optionally reprojects it to EPSG:3857, and asks the
 * map backend's export endpoint for the image, which it returns as a JPEG data URL string.
 */
package org.lanvitia.manager.style.mvc.service.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.util.UriUtils;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.utils.BboxUtils;
import org.lanvitia.manager.base.utils.HttpConnectionUtil;
import org.lanvitia.manager.base.utils.PointUtils;
import org.lanvitia.manager.config.MapServerConfig;
import org.lanvitia.manager.style.mvc.bean.query.BaseStyleQueryBean;
import org.lanvitia.manager.style.mvc.dao.TbStyleDao;
import org.lanvitia.manager.style.mvc.service.IThumbStyleService;

@Service
@Transactional
public class ThumbStyleServiceImpl implements IThumbStyleService {

	private Logger logger = LoggerFactory.getLogger(ThumbStyleServiceImpl.class);
	
	@Autowired
	TbStyleDao tbStyleDao;
	
	@Autowired
	MapServerConfig config;
	
	@Autowired
	JdbcTemplate jdbcTemplate;
	
	public static String DEFAULT_THUMB_PATH = "";
	/**
	 * Filled lazily by thumb the first time an id has an empty stored thumbnail. It is static, so
	 * every instance shares it and reuses it afterwards.
	 */
	public static byte[] DEFAULT_THUMB_BYTE = null;

	@Override
	public byte[] thumb(BaseStyleQueryBean filter) throws IOException {
		String id = filter.getId();
		// A null or empty id yields null rather than any image.
		if (StringUtils.isNotEmpty(id)) {
			String thumb = tbStyleDao.getThumb(id);
			if (StringUtils.isEmpty(thumb)) {
				if (DEFAULT_THUMB_BYTE == null) {
					DEFAULT_THUMB_BYTE = getDefaultThumb();
				}
				return DEFAULT_THUMB_BYTE;
			} else {
				// The stored text must contain a comma, as a data URL like the one getThumb
				// returns does. Only the second comma-separated part is base64-decoded, so
				// "data:image/jpeg;base64,<payload>" decodes <payload>.
				String base64Str = thumb.split(",")[1];
				return Base64.getDecoder().decode(base64Str);
			}
		}
		return null;
	}

	@Override
	public byte[] getDefaultThumb() throws IOException {
		// Returns null if default.png is not on the classpath, and inputStreamToByte then fails
		// with a NullPointerException.
		try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream("default.png")) {
			return inputStreamToByte(inputStream);
		}
	}

	private byte[] inputStreamToByte(InputStream is) throws IOException {

		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		byte[] buffer = new byte[1024];

		// read returns how many bytes it filled, so only that many are copied from the buffer. A
		// return of -1 ends the loop at end of stream.
		while ((ch = is.read(buffer)) != -1) {
			bytestream.write(buffer, 0, ch);
		}

		byte[] data = bytestream.toByteArray();
		bytestream.close();
		return data;
	}

	/**
	 * 获取缩略图base64格式
	 * 
	 * @param filter      过滤器
	 * @param center      中心点
	 * @param level       缩放层级
	 * @param isProject   是否投影坐标系
	 * @return 缩略图字符串
	 * @throws Exception
	 */
	@Override
	public String getThumb(BaseStyleQueryBean filter, String center, Integer level, Boolean isProject)
			throws Exception {
		String belongService = filter.getBelongService();
		String styleId = filter.getStyleId();
		// Uses 4326 for geographic input and 4490 when isProject is true. A null isProject counts
		// as false.
		Integer srid = 4326;
		if (isProject != null && isProject) {
			srid = 4490;
		}
		Geometry centerPoint = PointUtils.getPointByWkt(center, srid);
		Double[] bbox = BboxUtils.getBbox(centerPoint, level);
		// 如果是投影坐标系，需要将范围转换为投影坐标系范围
		if (isProject != null && isProject) {
			// JTS Envelope takes (x1, x2, y1, y2), so x comes from bbox[1] and bbox[3] and y from
			// bbox[0] and bbox[2]. Each coordinate pair of the box is therefore swapped before it
			// is transformed.
			Envelope e = new Envelope(bbox[1], bbox[3], bbox[0], bbox[2]);
			CoordinateReferenceSystem geographic = CRS.decode("EPSG:4326");
			CoordinateReferenceSystem project = CRS.decode("EPSG:3857");
			// Lenient is false, so GeoTools throws instead of approximating when it cannot find an
			// exact transform.
			MathTransform transform = CRS.findMathTransform(geographic, project, false);
			Envelope projected = JTS.transform( e, transform );
			// The projected envelope is written back in minX,minY,maxX,maxY order.
			bbox = new Double[] {projected.getMinX(),projected.getMinY(),projected.getMaxX(),projected.getMaxY()};
		}
		// Gives a plain comma list, e.g. {1.0,2.0,3.0,4.0} becomes "1.0,2.0,3.0,4.0". The bbox and
		// level go into the URL as they are, while the service name and style id are
		// percent-encoded.
		String bboxStr = StringUtils.join(bbox, ',');
		String url = config.getBackendUrlAndCheck() + "/vmap/" + UriUtils.encodePathSegment(belongService, "UTF-8")
				+ "/export?styleId=" + UriUtils.encodeQueryParam(styleId, "UTF-8") + "&bbox="
				+ bboxStr + "&l=" + level + "&withlabel=1";
		String result = HttpConnectionUtil.getImage(url);
		// An empty backend answer counts as failure and surfaces as a BusinessException, never as
		// an empty data URL.
		if (StringUtils.isEmpty(result)) {
			logger.error("获取默认缩略图失败");
			throw new BusinessException("获取默认缩略图失败");
		}
		return "data:image/jpeg;base64," + result;
	}

}
