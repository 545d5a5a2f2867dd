/*
 * Reads the tile scheme parts of an Esri cache XML: the root's TileCacheInfo holds a TileOrigin,
 * the same class the pyramid Layout uses and so rounded the same way, and a list of LODInfo
 * levels. Every class here ignores unknown elements, so only these paths are bound and the rest of
 * the document is dropped.
 */
package org.lanvitia.manager.service.data.mvc.bean.grid.esri;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import org.lanvitia.manager.service.data.mvc.bean.grid.TileOrigin;

/**
 * Esri 切片方案xml（根节点 CacheInfo）中读取的部分：TileCacheInfo 下的 TileOrigin（X、Y）与
 * LODInfos/LODInfo（LevelID、Resolution）。其余节点忽略。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CacheInfo {

    /**
     * Null when the document has no TileCacheInfo element; the origin and the levels are reachable
     * only through it.
     */
    private TileCacheInfo tileCacheInfo;

    @JacksonXmlProperty(localName = "TileCacheInfo")
    public TileCacheInfo getTileCacheInfo() {
        return tileCacheInfo;
    }

    public void setTileCacheInfo(TileCacheInfo tileCacheInfo) {
        this.tileCacheInfo = tileCacheInfo;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TileCacheInfo {

        private TileOrigin tileOrigin;
        private List<LodInfo> lodInfos;

        @JacksonXmlProperty(localName = "TileOrigin")
        public TileOrigin getTileOrigin() {
            return tileOrigin;
        }

        public void setTileOrigin(TileOrigin tileOrigin) {
            this.tileOrigin = tileOrigin;
        }

        /**
         * LODInfo elements are read from inside the LODInfos wrapper; when the wrapper is absent
         * the setter is not called and the list stays null.
         */
        @JacksonXmlElementWrapper(localName = "LODInfos")
        @JacksonXmlProperty(localName = "LODInfo")
        public List<LodInfo> getLodInfos() {
            return lodInfos;
        }

        public void setLodInfos(List<LodInfo> lodInfos) {
            this.lodInfos = lodInfos;
        }
    }

    /**
     * One level of detail, holding the same two values as LevelInfo but under the XML names
     * LevelID and Resolution.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LodInfo {

        private Integer levelId;
        private Double resolution;

        /**
         * Bound to a boxed Integer, so a missing LevelID element leaves null rather than 0.
         */
        @JacksonXmlProperty(localName = "LevelID")
        public Integer getLevelId() {
            return levelId;
        }

        public void setLevelId(Integer levelId) {
            this.levelId = levelId;
        }

        @JacksonXmlProperty(localName = "Resolution")
        public Double getResolution() {
            return resolution;
        }

        public void setResolution(Double resolution) {
            this.resolution = resolution;
        }
    }
}
