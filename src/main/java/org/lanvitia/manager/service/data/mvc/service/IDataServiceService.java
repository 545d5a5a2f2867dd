/*
 * Service contract for data services: list, detail and matchName return view entities (VTb...),
 * while register, update and addAbility take and return table entities (Tb...). It also covers
 * service groups, cut, feature-cut, area-statistics and area-cache jobs driven by a config string,
 * engine cache refresh, and service abilities, whose listing pages VTbServiceAbilityEntity rows.
 */
package org.lanvitia.manager.service.data.mvc.service;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.lanvitia.manager.service.data.mvc.bean.query.DataServiceQueryBean;
import org.lanvitia.manager.service.data.mvc.bean.query.DataServiceUpdateBean;
import org.lanvitia.manager.service.data.mvc.bean.query.ServiceAbilityQueryBean;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.TbDataServiceGroupEntity;
import org.lanvitia.manager.service.data.mvc.dto.TbServiceAbilityEntity;
import org.lanvitia.manager.service.data.mvc.dto.VTbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.VTbServiceAbilityEntity;

/**
 * 数据服务
 */
public interface IDataServiceService {
	public Page<VTbDataServiceEntity> list(DataServiceQueryBean filter);

	public TbDataServiceEntity register(TbDataServiceEntity dataService) throws Exception;

	public TbDataServiceEntity registerDefault(String name, String dataSourceId, String groupId) throws Exception;

	/**
	 * Takes the ids as one string rather than as a collection.
	 */
	public void unregister(String ids);

	public void addGroup(TbDataServiceGroupEntity group);

	public List<TbDataServiceGroupEntity> getGroup();

	public void multRegister(List<TbDataServiceEntity> datas, String userId);

	public VTbDataServiceEntity detail(String id);

	public void addVectorByData(String dataServiceId, String gridId);

	/**
	 * cut returns a String, while the other job starters, cutFeature and areaStatis, return
	 * nothing.
	 */
	public String cut(String id, String config) throws Exception;

	public void deleteGroup(String id, Boolean deleteCut, Boolean deleteTile);

	public TbDataServiceEntity update(DataServiceUpdateBean data) throws Exception;

	/**
	 * Two overloads: one takes an entity already in hand, the other only its id.
	 */
	public void updateEngineCache(TbDataServiceEntity serviceEntity) throws Exception;

	public void updateEngineCache(String id) throws Exception;

	public void updateAll() throws Exception;

	public void cutFeature(String id, String config);

	public void areaStatis(String id, String config);

	/**
	 * Returns raw bytes rather than entities, and takes the query geometry as WKT text.
	 */
	public byte[] areaQuery(String key, String id, String layerName, String fields, String filter, String wkt) throws Exception;

	public void areaCache(String id, String config) throws Exception;

	public Map<String, List<String>> getFieldInfo(String id);

	public TbServiceAbilityEntity addAbility(TbServiceAbilityEntity data);

	public Page<VTbServiceAbilityEntity> listAbilities(ServiceAbilityQueryBean filter);

	public void deleteAbility(String id);

	public List<VTbDataServiceEntity> matchName(DataServiceQueryBean filter);
}
