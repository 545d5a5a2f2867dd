/*
 * Binds an <UPDATE> XML document through JAXB field access into its DataSources and DataSets
 * children. Each DataSet names a data source and a table and carries its WKT geometries.
 */
package org.lanvitia.manager.service.update.mvc.bean.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.lanvitia.manager.service.update.mvc.bean.xml.base.DataSets;
import org.lanvitia.manager.service.update.mvc.bean.xml.base.DataSources;

@XmlRootElement(name = "UPDATE")
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateRoot {
    /**
     * required and nillable shape a generated schema, but plain unmarshalling does not enforce
     * them, so a missing element still leaves this field null.
     */
    @XmlElement(name = "DataSources", required = true, nillable = false)
    DataSources dataSources;

    @XmlElement(name = "DataSets", required = true)
    DataSets dataSets;

    public DataSources getDataSources() {
        return dataSources;
    }

    public void setDataSources(DataSources dataSources) {
        this.dataSources = dataSources;
    }

    public DataSets getDataSets() {
        return dataSets;
    }

    public void setDataSets(DataSets dataSets) {
        this.dataSets = dataSets;
    }
}
