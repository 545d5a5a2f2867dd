/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * a vector service over its bean; layers, levels and data sets are views on the bean,
 * and data services and data sources are looked up in the client.
 */
package com.northpool.service.config.vector_service;

import com.alibaba.fastjson.JSON;
import com.northpool.service.client.Client;
import com.northpool.service.config.data_service.IDataService;
import com.northpool.service.config.data_source.IDataSourceInService;
import com.northpool.service.config.vector_service.dataset.DataSetBean;
import com.northpool.service.config.vector_service.dataset.IDataSet;
import com.northpool.service.config.vector_service.layer.ILayer;
import com.northpool.service.config.vector_service.layer.ILayerLevel;
import com.northpool.service.config.vector_service.layer.LayerBean;
import com.northpool.service.config.vector_service.storage.IStorageInfo;
import com.northpool.service.config.vector_service.storage.StorageInfoShell;
import com.northpool.service.config.vector_service.utfgrid.IUtfgridInfo;
import com.northpool.service.config.vector_service.utfgrid.UtfgridInfoShell;
import com.northpool.spatial.grid.Constants.GRID_UNIT;
import com.northpool.spatial.grid.Grid;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;

public class VectorServiceShell implements IVectorService {

    private final Client client;
    private final VectorServiceBean bean;

    public VectorServiceShell(Client client, VectorServiceBean bean) {
        this.client = client;
        this.bean = bean;
    }

    @Override
    public String getId() {
        return bean.getId();
    }

    @Override
    public VectorServiceBean getBean() {
        return bean;
    }

    @Override
    public Client getClient() {
        return client;
    }

    @Override
    public Grid getGridTree() {
        return new Grid(bean.getGridUnit() == null ? GRID_UNIT.meter : bean.getGridUnit());
    }

    @Override
    public Map<String, ILayer> getLayerMap() {
        Map<String, ILayer> layers = new LinkedHashMap<>();
        bean.getLayerMap().forEach((name, layer) -> layers.put(name, new LayerShell(layer)));
        return layers;
    }

    @Override
    public List<String> getDataServiceIds() {
        return bean.getDataSetMap().values().stream().map(DataSetBean::getDataServiceId).collect(Collectors.toList());
    }

    @Override
    public IStorageInfo getStorageInfo() {
        return bean.getStorageInfo() == null ? null : new StorageInfoShell(client, bean.getStorageInfo());
    }

    @Override
    public void addStorageInfo(IStorageInfo storageInfo) {
        bean.setStorageInfo(storageInfo == null ? null : storageInfo.getBean());
    }

    @Override
    public IUtfgridInfo getUtfgridInfo() {
        return bean.getUtfgridInfo() == null ? null : new UtfgridInfoShell(client, bean.getUtfgridInfo());
    }

    @Override
    public void addUtfgridInfo(IUtfgridInfo utfgridInfo) {
        bean.setUtfgridInfo(utfgridInfo == null ? null : utfgridInfo.getBean());
    }

    @Override
    public ICacheable getCacheInfo() {
        return new CacheInfoShell(client, bean.getCacheInfo());
    }

    @Override
    public void addCacheInfo(ICacheable cacheInfo) {
        bean.setCacheInfo(cacheInfo == null ? null : cacheInfo.getBean());
    }

    @Override
    public String toJson() {
        return JSON.toJSONString(bean);
    }

    @Override
    public Document toDocument() {
        return new Document(JSON.parseObject(toJson()));
    }

    private class LayerShell implements ILayer {

        private final LayerBean layer;

        LayerShell(LayerBean layer) {
            this.layer = layer;
        }

        @Override
        public String getId() {
            return layer.getId();
        }

        @Override
        public LayerBean getBean() {
            return layer;
        }

        @Override
        public LayerBean.Label getLabel() {
            return layer.getLabel();
        }

        @Override
        public int getBeginLevel() {
            return layer.getBeginLevel();
        }

        @Override
        public int getEndLevel() {
            return layer.getEndLevel();
        }

        @Override
        public Map<Integer, ILayerLevel> getLevelMap() {
            Map<Integer, ILayerLevel> levels = new LinkedHashMap<>();
            for (int i = layer.getBeginLevel(); i <= layer.getEndLevel(); i++) {
                int level = i;
                levels.put(level, new ILayerLevel() {
                    @Override
                    public IDataSet getDataSet() {
                        DataSetBean set = bean.getDataSetMap().get(layer.getDataSetId());
                        return set == null ? null : new DataSetShell(set);
                    }

                    @Override
                    public void setFilterExpression(String filterExpression) {
                        layer.getFilterExpressions().put(level, filterExpression);
                    }
                });
            }
            return levels;
        }
    }

    private class DataSetShell implements IDataSet {

        private final DataSetBean set;

        DataSetShell(DataSetBean set) {
            this.set = set;
        }

        @Override
        public IDataService getDataService() {
            return client.getDataServiceManager().get(set.getDataServiceId());
        }

        @Override
        public IDataSourceInService getDataSource() {
            IDataService dataService = getDataService();
            return dataService == null ? null : dataService.getDataSource();
        }
    }
}
