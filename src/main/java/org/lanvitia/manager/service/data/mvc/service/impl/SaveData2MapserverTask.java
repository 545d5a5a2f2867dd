/*
 * Registers one data service with the map server engine from a stored entity, and undoes this by
 * unregistering the entity's id. start builds the service from the converted entity and parses the
 * entity's info JSON twice: once as advanced options and once as raw JSON for the polygon-label
 * flags and the filter. When hasPolygonLabel is true, it fills the single-polygon label levels
 * before setting options, filter and geometry type and registering. A registration failure is
 * logged and rethrown as BusinessException, while rollback only logs its own failures.
 */
package org.lanvitia.manager.service.data.mvc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.northpool.service.client.Client;
import com.northpool.service.config.data_service.DataServiceAdvancedOptions;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.manager.data_service.IDataServiceManager;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.base.task.BaseMapserverTask;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.utils.DataServiceBeanUtils;

public class SaveData2MapserverTask implements BaseMapserverTask {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private MapServerClient msClient;
	private TbDataServiceEntity dService;

	/**
	 * Only stores the client and entity; nothing contacts the engine until start.
	 */
	public SaveData2MapserverTask(MapServerClient msClient, TbDataServiceEntity dService) {
		this.msClient = msClient;
		this.dService = dService;
	}

	@Override
	public void start() {
		Client client = msClient.getClient();
		IDataServiceManager manager = client.getDataServiceManager();
		IDataService ds = IDataService.create(client, DataServiceBeanUtils.convert(dService));
		//添加高级选项
		DataServiceAdvancedOptions dataServiceAdvancedOptions = JSON.parseObject(dService.getInfo(), DataServiceAdvancedOptions.class);
		JSONObject info = JSON.parseObject(dService.getInfo());
		//生成面状数据标注
		if (Boolean.TRUE.equals(info.getBoolean("hasPolygonLabel"))) {
			//标注级别
			int max = 30;
			// Labels cover levels 1 to 30 by default, only up to polygonLabelLevel when following
			// is set, and no levels at all when polygonLabelCenter is false.
			// An absent flag counts as false, and an absent polygonLabelLevel keeps 30.
			if (Boolean.TRUE.equals(info.getBoolean("polygonLabelCenter"))) {
				if (Boolean.TRUE.equals(info.getBoolean("polygonLabelFollow"))) {
					max = ObjectUtils.defaultIfNull(info.getInteger("polygonLabelLevel"), max);
				}
			} else {
				max = 0;
			}
			// The array holds levels 1 to max in order: max 5 gives [1, 2, 3, 4, 5] and max 0
			// gives an empty array. A negative polygonLabelLevel throws
			// NegativeArraySizeException.
			Integer[] labelLevel = new Integer[max];
			for (int i = 1; i <= max; i++) {
				labelLevel[i - 1] = i;
			}
			dataServiceAdvancedOptions.setSinglePolygonLabelLevel(labelLevel);
		}
		// Options, filter and geometry type are set whether or not polygon labels were requested;
		// a missing "filter" key sets null.
		ds.getBean().setAdvancedOptions(dataServiceAdvancedOptions);
		ds.getBean().setFilter(info.getString("filter"));
		ds.getBean().setGeoType(dService.getGeometryType());
		try {
			manager.register(ds);
		} catch (Exception e) {
			logger.error("注册数据服务失败：", e);
			throw new BusinessException("引擎错误：" + e.getMessage());
		}
	}

	@Override
	public void rollback() {
		Client client = msClient.getClient();
		IDataServiceManager manager = client.getDataServiceManager();
		try {
			// Failures are logged at warn level and swallowed, so rollback never throws.
			manager.unRegister(dService.getId());
		} catch (Exception e) {
			logger.warn("回滚失败", e);
		}
	}

}
