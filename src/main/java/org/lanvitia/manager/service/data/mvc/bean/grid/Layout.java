/*
 * Binds a pyramid XML with Jackson: TileOrigin becomes a TileOrigin with rounded X and Y, and each
 * LevelInfo inside the LevelInfos wrapper becomes one list entry; other elements are ignored.
 */
package org.lanvitia.manager.service.data.mvc.bean.grid;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * 金字塔xml：根节点下的 TileOrigin（X、Y）与 LevelInfos/LevelInfo（id、resolution）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Layout {

    private TileOrigin tileOrigin;
    private List<LevelInfo> levelInfos;

    @JacksonXmlProperty(localName = "TileOrigin")
    public TileOrigin getTileOrigin() {
        return tileOrigin;
    }

    public void setTileOrigin(TileOrigin tileOrigin) {
        this.tileOrigin = tileOrigin;
    }

    /**
     * The getter's annotations also govern the setter, so reading expects LevelInfo elements
     * nested in a LevelInfos wrapper; with no LevelInfos element the setter is never called and
     * the list stays null.
     */
    @JacksonXmlElementWrapper(localName = "LevelInfos")
    @JacksonXmlProperty(localName = "LevelInfo")
    public List<LevelInfo> getLevelInfos() {
        return levelInfos;
    }

    public void setLevelInfos(List<LevelInfo> levelInfos) {
        this.levelInfos = levelInfos;
    }
}
