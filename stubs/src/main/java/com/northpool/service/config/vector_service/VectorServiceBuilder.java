/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * builds a vector service from registered data services (one layer each), from a
 * Document (as IVectorService.toDocument gives it) or from a service scheme in XML. The XML holds the
 * properties of VectorServiceBean as elements or attributes under the root element, e.g.
 * <service id="roads" gridUnit="degree"><dataSetMap><d1 dataServiceId="d1" srid="4326"/></dataSetMap>
 * <layerMap><roads id="roads" dataSetId="d1" beginLevel="0" endLevel="18"/></layerMap></service>.
 */
package com.northpool.service.config.vector_service;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.northpool.service.client.Client;
import com.northpool.service.config.Constants.LABEL_TYPE;
import com.northpool.service.config.data_service.DataServiceAdvancedOptions;
import com.northpool.service.config.data_service.DataServiceBean;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.vector_service.dataset.DataSetBean;
import com.northpool.service.config.vector_service.layer.LayerBean;
import com.northpool.service.exception.LoadXmlException;

import java.io.InputStream;
import java.util.List;

import org.bson.Document;

public class VectorServiceBuilder {

    /**
     * Last level of a layer when the service has no resolutions of its own.
     */
    private static final int DEFAULT_END_LEVEL = 20;

    private Client client;

    public VectorServiceBuilder() {
    }

    public VectorServiceBuilder(Client client) {
        this.client = client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * A service named name with one layer per data service, named as the data service.
     */
    public IVectorService fromDataService(String name, List<String> dataServiceIds, int[] origin, double[] resolutions) {
        VectorServiceBean bean = new VectorServiceBean();
        bean.setId(name);
        bean.setOrigin(origin);
        bean.setResolutions(resolutions);
        for (String id : dataServiceIds) {
            IDataService dataService = client.getDataServiceManager().get(id);
            if (dataService == null) {
                throw new IllegalArgumentException("数据服务不存在: " + id);
            }
            DataServiceBean data = dataService.getBean();
            if (bean.getGridUnit() == null) {
                bean.setGridUnit(data.getGridUnit());
            }
            DataSetBean set = new DataSetBean();
            set.setId(id);
            set.setDataServiceId(id);
            bean.getDataSetMap().put(id, set);
            LayerBean layer = new LayerBean();
            layer.setId(data.getName() == null ? id : data.getName());
            layer.setDataSetId(id);
            layer.setEndLevel(resolutions == null ? DEFAULT_END_LEVEL : resolutions.length - 1);
            DataServiceAdvancedOptions options = data.getAdvancedOptions();
            if (options != null && (options.isHasLineLabel() || options.isHasPolygonLabel())) {
                LayerBean.Label label = new LayerBean.Label();
                label.setType(options.isHasLineLabel() ? LABEL_TYPE.line : LABEL_TYPE.area);
                layer.setLabel(label);
            }
            bean.getLayerMap().put(layer.getId(), layer);
        }
        return new VectorServiceShell(client, bean);
    }

    public IVectorService fromDocument(Document document) {
        return new VectorServiceShell(client, JSON.parseObject(JSON.toJSONString(document), VectorServiceBean.class));
    }

    public IVectorService fromXmlInputStream(InputStream xml) throws LoadXmlException {
        VectorServiceBean bean;
        try {
            bean = JSON.parseObject(new XmlMapper().readTree(xml).toString(), VectorServiceBean.class);
        } catch (Exception e) {
            throw new LoadXmlException("服务方案无法读取: " + e.getMessage(), e);
        }
        if (bean == null || bean.getId() == null || bean.getId().isEmpty()) {
            throw new LoadXmlException("服务方案缺少 id", null);
        }
        return new VectorServiceShell(client, bean);
    }
}
