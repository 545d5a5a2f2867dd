/*
 * Stand-in for the map engine client library (com.northpool.*), which cannot be had here:
 * UTFGrid settings over their bean.
 */
package com.northpool.service.config.vector_service.utfgrid;

import com.northpool.service.client.Client;
import com.northpool.service.config.vector_service.storage.IStorageInfo;
import com.northpool.service.config.vector_service.storage.StorageInfoShell;

public class UtfgridInfoShell implements IUtfgridInfo {

    private final Client client;
    private final UtfgridInfoBean bean;

    public UtfgridInfoShell(Client client, UtfgridInfoBean bean) {
        this.client = client;
        this.bean = bean;
    }

    @Override
    public UtfgridInfoBean getBean() {
        return bean;
    }

    @Override
    public IStorageInfo getStorageInfo() {
        return bean.getStorageInfo() == null ? null : new StorageInfoShell(client, bean.getStorageInfo());
    }
}
