/*
 * Contract for managing vector services: paged and simple listing, registration from a temporary
 * service, from data ids or from XML, unregistration, configuration, cutting and its status,
 * default style, update, clearing, ability listing and engine cache refresh. Methods that return
 * Page take either a query bean or an explicit page number and size. cut, update, clear and
 * updateEngineCache declare throws Exception, so callers must handle checked failures from them.
 */
package org.lanvitia.manager.service.vector.mvc.service;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.lanvitia.manager.service.data.mvc.bean.query.ServiceAbilityQueryBean;
import org.lanvitia.manager.service.data.mvc.dto.VTbDataServiceEntity;
import org.lanvitia.manager.service.data.mvc.dto.VTbServiceAbilityEntity;
import org.lanvitia.manager.service.vector.mvc.bean.VectorServiceQueryBean;
import org.lanvitia.manager.service.vector.mvc.bean.VectorServiceUpdateBean;
import org.lanvitia.manager.service.vector.mvc.dto.SimpleVectorServiceEntity;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;
import org.lanvitia.manager.service.vector.mvc.dto.VTbVectorServiceEntity;

public interface IVectorServiceService {
	public Page<VTbVectorServiceEntity> list(VectorServiceQueryBean queryBean);

	public Page<SimpleVectorServiceEntity> getSimpleList(VectorServiceQueryBean queryBean);
	
	public List<SimpleVectorServiceEntity> getSimpleListByDataServiceId(String dataServiceId);
	
	/**
	 * The ids arrive as one String, so any splitting into several ids is up to the implementation.
	 */
	public void unregister(String ids);

	public void config(final String id, final String config);

	public String cut(final String id, final String cutInfo) throws Exception;

	public Map<String, Integer> status(final String id);

	public String addTempService(String dataIds);

	/**
	 * Besides the temporary service id, takes the name, alias and default style for the service
	 * being registered.
	 */
	public void registerByTemp(String tempServiceId, String serviceName, String serviceAlias, String defaultStyle);

	public String registerByDataIds(String serviceName, String serviceAlias, String dataIds);

	public VTbVectorServiceEntity getDetail(String id, String serviceName);

	public void setDefaultStyle(String id, String styleId);
	
	public Map<String,Object> getCutInfo(String id);
	
	/**
	 * This and the next method page the data services tied to a vector service, one keyed by id
	 * and one by name, with boxed page number and size.
	 */
	public Page<VTbDataServiceEntity> getDatasByVector(String id, Integer pageNum, Integer pageSize);
	
	public Page<VTbDataServiceEntity> getDatasByVectorName(String name, Integer pageNum, Integer pageSize);
	
	public String registerByXml(String xml, String grid, String alias);
	
	public TbVectorServiceEntity update(final VectorServiceUpdateBean updateBean) throws Exception;
	
	public void clear() throws Exception;
	
	public Page<VTbServiceAbilityEntity> listAbilities(ServiceAbilityQueryBean queryBean);
	
	public void updateEngineCache(String serviceId) throws Exception;
}
