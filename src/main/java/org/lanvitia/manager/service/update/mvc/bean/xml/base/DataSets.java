package org.lanvitia.manager.service.update.mvc.bean.xml.base;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Wraps repeated DataSet elements, in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DataSets {

    /**
     * With no DataSet elements the list may be null rather than empty.
     */
    @XmlElement(name = "DataSet", required = true)
    private List<DataSet> dataSet;

    /**
     * required only marks the element in a generated schema; unmarshalling does not enforce it,
     * hence the possible null.
     */
    public List<DataSet> getDataSet() {
        return dataSet;
    }

    public void setDataSet(List<DataSet> dataSet) {
        this.dataSet = dataSet;
    }
}
