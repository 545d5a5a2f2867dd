/*
 * Binds a <Layer> XML document through JAXB field access. Its WKTS child becomes a Wkts holding
 * the WKT strings, which getWkts returns after unmarshalling.
 */
package org.lanvitia.manager.service.update.mvc.bean.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.lanvitia.manager.service.update.mvc.bean.xml.base.Wkts;

@XmlRootElement(name = "Layer")
@XmlAccessorType(XmlAccessType.FIELD)
public class LayerUpdateRoot {

    @XmlElement(name = "WKTS", required = true)
    private Wkts wkts;

    public Wkts getWkts() {
        return wkts;
    }

    public void setWkts(Wkts wkts) {
        this.wkts = wkts;
    }
}
