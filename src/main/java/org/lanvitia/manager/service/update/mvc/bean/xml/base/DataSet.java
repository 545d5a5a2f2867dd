/*
 * Binds one data set entry of the update XML by field access: the DataSource text, the Tablename
 * text and a WKTS block of geometry strings.
 */
package org.lanvitia.manager.service.update.mvc.bean.xml.base;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class DataSet {

    /**
     * Holds the data source as the plain text of the DataSource element, not as an object taken
     * from the DataSources block.
     */
    @XmlElement(name = "DataSource", required = true)
    private String dataSource;

    @XmlElement(name = "Tablename", required = true)
    private String tablename;

    @XmlElement(name = "WKTS", required = true)
    private Wkts wkts;

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getTablename() {
        return tablename;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public Wkts getWkts() {
        return wkts;
    }

    public void setWkts(Wkts wkts) {
        this.wkts = wkts;
    }
}
