package org.lanvitia.manager.service.update.mvc.bean.xml.base;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Wraps repeated Layer elements of a service update, in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Layers {

    /**
     * With no Layer elements the list may be null rather than empty.
     */
    @XmlElement(name = "Layer", required = true)
    private List<Layer> layer;

    /**
     * getWktMap in ServiceUpdateServiceImpl iterates this list directly, so a null here ends with
     * a NullPointerException.
     */
    public List<Layer> getLayer() {
        return layer;
    }

    public void setLayer(List<Layer> layer) {
        this.layer = layer;
    }
}
