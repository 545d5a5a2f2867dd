package org.lanvitia.manager.service.update.mvc.bean.xml.base;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Wraps repeated DataSource elements; each holds a data source name, the same value a DataSet
 * names in its DataSource element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DataSources {

    /**
     * With no DataSource elements the list may be null rather than empty.
     */
    @XmlElement(name = "DataSource", required = true)
    private List<String> dataSource;

    /**
     * Names are plain strings: duplicates stay as separate entries, and required is not enforced
     * when unmarshalling.
     */
    public List<String> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<String> dataSource) {
        this.dataSource = dataSource;
    }
}
