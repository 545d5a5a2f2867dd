/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * stored tiles over their bean; the data source is looked up in the client.
 */
package com.northpool.service.config.vector_service.storage;

import com.northpool.service.client.Client;
import com.northpool.service.config.data_source.IDataSourceInService;

public class StorageInfoShell implements IStorageInfo {

    private final Client client;
    private final StorageInfoBean bean;

    public StorageInfoShell(Client client, StorageInfoBean bean) {
        this.client = client;
        this.bean = bean;
    }

    @Override
    public StorageInfoBean getBean() {
        return bean;
    }

    @Override
    public IDataSourceInService getDataSource() {
        return client == null ? null : client.getDataSourcesManager().get(bean.getDataSourceId());
    }

    @Override
    public Integer getStartLevel() {
        return bean.getStartLevel();
    }

    @Override
    public Integer getEndLevel() {
        return bean.getEndLevel();
    }

    @Override
    public boolean isCompleted() {
        return bean.isCompleted();
    }

    @Override
    public void drop() {
        bean.setCompleted(false);
    }
}
