/*
 * Task that registers a copy of a temporary vector service under a new id and can undo that
 * registration. start turns the temporary service into a BSON Document, replaces its id with
 * serviceName, rebuilds a service from it, attaches the default cache settings and registers it
 * with the map server's vector service manager. rollback unregisters that same serviceName,
 * matching what start registered.
 */
package org.lanvitia.manager.service.vector.mvc.service.impl;

import com.northpool.service.config.vector_service.CacheInfoBean;
import com.northpool.service.config.vector_service.CacheInfoShell;
import com.northpool.service.config.vector_service.ICacheable;
import com.northpool.service.config.vector_service.IVectorService;
import com.northpool.service.config.vector_service.VectorServiceBuilder;
import com.northpool.service.manager.vector_service.IVectorServiceManager;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.task.BaseMapserverTask;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.service.vector.mvc.bean.CacheConfig;

public class SaveVectorByTempTask implements BaseMapserverTask {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private MapServerClient msClient;

	private IVectorService tempService;
	private String serviceName;

	public SaveVectorByTempTask(MapServerClient msClient, IVectorService tempService, String serviceName) {
		this.msClient = msClient;
		this.tempService = tempService;
		this.serviceName = serviceName;
	}

	@Override
	public void start() {
		try {
			IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
			VectorServiceBuilder builder = new VectorServiceBuilder(msClient.getClient());
			Document document = tempService.toDocument();

			// Overwriting id before rebuilding is what makes the new service carry serviceName
			// instead of the temporary service's id.
			document.put("id", serviceName);

			IVectorService vectorService = builder.fromDocument(document);
			// Every service registered by this task gets the default cache configuration; no
			// per-service cache settings are taken from the temporary service here.
			CacheInfoBean cacheInfoBean = CacheConfig.getDefaultConfig().getCacheInfoBean();
			ICacheable cacheable = new CacheInfoShell(vectorService.getClient(), cacheInfoBean);
			vectorService.addCacheInfo(cacheable);
			manager.register(vectorService);
		} catch (Exception e) {
			logger.error("注册服务失败：", e);
			// Only the message is passed on; the full stack trace is kept by the log call above.
			throw new BusinessException(e.getMessage());
		}
	}

	@Override
	public void rollback() {
		IVectorServiceManager manager = msClient.getClient().getVectorServiceManager();
		try {
			// A failing unRegister is logged as a warning and does not propagate; the manager
			// lookup above sits outside the try and can still throw.
			manager.unRegister(serviceName);
		} catch (Exception e) {
			logger.warn("回滚失败", e);
		}

	}

}
