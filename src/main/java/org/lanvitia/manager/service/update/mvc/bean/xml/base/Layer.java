/*
 * Binds one layer entry of the service update XML: the Id attribute identifies the layer, and the
 * WKTS child carries its WKT geometry strings.
 */
package org.lanvitia.manager.service.update.mvc.bean.xml.base;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Layer {

    /**
     * Read from an attribute, not from a child element, so <Layer Id="x"> sets it to "x".
     */
    @XmlAttribute(name = "Id")
    private String id;

    @XmlElement(name = "WKTS", required = true)
    private Wkts wkts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Wkts getWkts() {
        return wkts;
    }

    public void setWkts(Wkts wkts) {
        this.wkts = wkts;
    }
}
