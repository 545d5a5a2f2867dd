/*
 * Contract for reading a field's values from one layer of a named server, limited to a begin and
 * end level; every method may throw any checked exception.
 */
package org.lanvitia.manager.service.data.mvc.service;

import java.util.List;
import java.util.Map;

/**
 * 按图层查询字段值
 */
public interface IDataQueryService {
	public List<String> getFieldDistinctByLayer(String serverName, String layer, String field, Integer beginLevel, Integer endLevel) throws Exception;

	public Map<String, Object> getFieldLevelsByLayer(String serverName, String layer, String field, Integer num, Integer beginLevel, Integer endLevel) throws Exception;

	public List<String> getFieldValueByLayer(String serverName, String layer, String field, Integer beginLevel, Integer endLevel) throws Exception;
}
