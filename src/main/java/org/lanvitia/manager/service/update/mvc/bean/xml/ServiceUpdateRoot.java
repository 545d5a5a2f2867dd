/*
 * Binds a <Service> XML document through JAXB field access, mapping its Layers child to a Layers
 * object; a document without that child leaves getLayers returning null.
 */
package org.lanvitia.manager.service.update.mvc.bean.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.lanvitia.manager.service.update.mvc.bean.xml.base.Layers;

@XmlRootElement(name = "Service")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceUpdateRoot {

    @XmlElement(name = "Layers")
    private Layers layers;

    public Layers getLayers() {
        return layers;
    }

    public void setLayers(Layers layers) {
        this.layers = layers;
    }
}
