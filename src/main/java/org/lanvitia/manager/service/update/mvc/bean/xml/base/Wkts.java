/*
 * Wraps the WKT strings of a WKTS element, with one list entry for each repeated <WKT> child, in
 * document order.
 */
package org.lanvitia.manager.service.update.mvc.bean.xml.base;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Wkts {

    @XmlElement(name = "WKT")
    private List<String> wkt;

    public List<String> getWkt() {
        return wkt;
    }

    public void setWkt(List<String> wkt) {
        this.wkt = wkt;
    }
}
