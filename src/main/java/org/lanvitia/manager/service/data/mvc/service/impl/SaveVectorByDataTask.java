/*
 * Creates and registers a vector service built from a single data service, using the given tile
 * origin and resolutions, and undoes this by unregistering under the same id. Any failure while
 * building or registering is logged and rethrown as BusinessException carrying the engine's
 * message.
 */
package org.lanvitia.manager.service.data.mvc.service.impl;

import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.VectorServiceBuilder;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.task.BaseMapserverTask;
import org.lanvitia.manager.config.MapServerClient;

public class SaveVectorByDataTask implements BaseMapserverTask {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private String dataServiceId;
	private MapServerClient msClient;
	private int[] origin;
	private double[] resolutions;

	public SaveVectorByDataTask(String dataServiceId, MapServerClient msClient, int[] origin, double[] resolutions) {
		this.dataServiceId = dataServiceId;
		this.msClient = msClient;
		this.origin = origin;
		this.resolutions = resolutions;
	}

	@Override
	public void start() {
		try {
			VectorServiceBuilder builder = new VectorServiceBuilder(msClient.getClient());
			List<String> ids = new ArrayList<>();
			ids.add(dataServiceId);
			// dataServiceId is passed both as the first argument and as the only data service in
			// the list. rollback unregisters the vector service under this same id.
			IVectorService vectorService = builder.fromDataService(dataServiceId, ids, origin, resolutions);
			msClient.getClient().getVectorServiceManager().register(vectorService);
		} catch (Exception e) {
			logger.error("通过数据服务注册矢量服务失败：", e);
			throw new BusinessException("引擎错误：" + e.getMessage());
		}
	}

	@Override
	public void rollback() {
		try {
			// Errors are logged and not rethrown, so a failed rollback does not hide the original
			// failure.
			msClient.getClient().getVectorServiceManager().unRegister(dataServiceId);
		} catch (Exception e) {
			logger.error("回滚失败", e);
		}
	}

}
