/*
 * Turns a style JSON document into filter expressions per level and per layer. parse first walks
 * the layers tree and maps each leaf layer id to its data value. It then walks every level's style
 * list: each style node's filter is collected under its resolved layer in styleFilterMap, group
 * nodes are recursed into, and substyles are skipped. Finally the map is flattened into
 * LevelFilter objects whose LayerFilter entries hold OR-joined filters. styleFilterMap lives on
 * the instance and is never cleared, so repeated parse calls on one parser merge their results.
 */
package org.lanvitia.manager.style.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lanvitia.manager.base.exception.BusinessException;
import org.lanvitia.manager.style.mvc.bean.LayerFilter;
import org.lanvitia.manager.style.mvc.bean.LevelFilter;

/**
 * @Description 样式解析器
 */
public class StyleFilterParser {

	private Logger logger = LoggerFactory.getLogger(StyleFilterParser.class);
	
	/**
	 * Maps each level key to layer names, and each layer name to every filter string collected for
	 * it. These are HashMap keys, so the output order of levels and layers is not defined.
	 */
	private Map<String,Map<String,List<String>>> styleFilterMap = new HashMap<String,Map<String,List<String>>>();
	
	
	/**
	 * 解析样式
	 * @param styleStr
	 * @return
	 */
	public List<LevelFilter> parse(String styleStr){
		// The document needs a layers array and a styles object keyed by level. If either is
		// missing, the loops below fail with a NullPointerException.
		JSONObject styleObj = JSON.parseObject(styleStr);
		JSONArray layers = styleObj.getJSONArray("layers");
		// 1.缓存元分组属性，key为分组样式id，val为分组样式的数据集
		JSONObject styles = styleObj.getJSONObject("styles");
		Map<String,String> layerMap = new HashMap<String,String>();
    	getLayerMap(layers, layerMap);

    	// 2.获取样式树分组属性
    	for(String level: styles.keySet()) {
    		JSONArray levelStyles = styles.getJSONArray(level);
    		for(Object style:levelStyles) {
    			parseStyle(level,(JSONObject)style,layerMap);
    		}
    	}
    	
    	// 3.将map拼接成列表
        return this.spliceFilters();
	}
	
	private void getLayerMap(JSONArray layers,Map<String,String> layerMap) {
        layers.stream().forEach(item->{
        	JSONObject node = (JSONObject)item;
			Boolean isLeaf = node.getBoolean("isleaf");
			// isleaf is unboxed here, so every node must carry it, and a non-leaf must carry a
			// children array. A duplicate leaf id keeps the last data value.
			if (isLeaf) {
				String layerId = node.getString("id");
				String layerData = node.getString("data");
				if (layerId != null && layerData != null) {
					layerMap.put(layerId, layerData);
				} else {
					throw new BusinessException("样式属性不全，请检查id或者data");
				}
			} else {
				JSONArray children = node.getJSONArray("children");
				if (children.size() > 0) {
					getLayerMap(children, layerMap);
				}
			}
        });
	}
	
	private void parseStyle(String level, JSONObject style, Map<String,String> layers) {
		// 同级别下filter内容需要聚合
		if("style".equals(style.getString("type"))){
			// A style's data is first looked up as a layer id. If no leaf matches, the data text
			// itself becomes the layer name.
			String layerName = layers.get(style.getString("data"));
			if(StringUtils.isEmpty(layerName)){
				layerName = style.getString("data");
			}
			// A null or empty filter is stored as it is and later clears the combined filter of
			// that layer.
			String filter = style.getString("filter");
			// 如果这个级别还没加入到map中，则先加入
			Map<String,List<String>> levelMap = this.styleFilterMap.get(level);
			if(levelMap==null){
				levelMap = new HashMap<String,List<String>>();
				styleFilterMap.put(level, levelMap);
			}
			// 如果这个图层还没加入到map中，则先加入
			List<String> filters = levelMap.get(layerName);
			if(filters==null){
				filters = new ArrayList<String>();
				levelMap.put(layerName, filters);
			}
			// 将过滤器放入到该级别的该图层中
			filters.add(filter);
		}else if("substyle".equals(style.getString("type"))){
			// 子样式不参与过滤条件聚合
		}else{
			// 递归解析这个分组样式下的子样式
			for(Object styleUnderGroup:style.getJSONArray("children")){
				this.parseStyle(level,(JSONObject)styleUnderGroup,layers);
			}
		}
	}

	private List<LevelFilter> spliceFilters(){
		if(this.styleFilterMap==null){
			return null;
		}else{
			List<LevelFilter> result = new ArrayList<LevelFilter>();
			// 遍历每个层级
			for(String level: this.styleFilterMap.keySet()){
				List<LayerFilter> layerFilters = new ArrayList<LayerFilter>();
				// 遍历图层
				for(String layerName :this.styleFilterMap.get(level).keySet()){
					layerFilters.add(new LayerFilter(layerName,this.handleFilters(this.styleFilterMap.get(level).get(layerName))));
				}
				result.add(new LevelFilter(level,layerFilters));
			}
			return result;
		}
	}
	
	private String handleFilters(List<String> filters){
		// One style without a filter means the layer is shown unfiltered at that level, so the
		// result is null. Otherwise each filter is wrapped and OR-joined, e.g. ["a=1","b=2"] gives
		// "( a=1 ) OR ( b=2 )".
		boolean hasNoFilterStyle = filters.stream().filter(filter->StringUtils.isEmpty(filter)).findFirst().isPresent();
		// 如果filters中有一个元素为空，则令layerfilter为空
		if(hasNoFilterStyle){
			return null;
		}else{
			if(!filters.isEmpty()){
				return "( " + StringUtils.join(filters," ) OR ( ") + " )" ;
			}else{
				return null;
			}
		}
	}

}
