/*
 * Exercises the tile grid endpoints: saving grids from the demo XML and from the ESRI constant's
 * XML, listing them, fetching and exporting their XML, choosing the default and deleting them. The
 * tests find saved grids by name through grid(), and refused() checks the failure message. A data
 * service registered on a grid is used to show that grids in use cannot be deleted.
 */
package org.lanvitia.manager.service.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

class ServiceGridTest extends DataServiceSupport {

    /**
     * A cache description with origin -180, 90 and only levels 0 and 1, the second with half the
     * resolution of the first (0.703125, then 0.3515625).
     */
    static final String ESRI = "<CacheInfo xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"typens:CacheInfo\""
            + " xmlns:typens=\"http://www.esri.com/schemas/ArcGIS/10.1\"><TileCacheInfo xsi:type=\"typens:TileCacheInfo\">"
            + "<TileOrigin xsi:type=\"typens:PointN\"><X>-180</X><Y>90</Y></TileOrigin><LODInfos xsi:type=\"typens:ArrayOfLODInfo\">"
            + "<LODInfo xsi:type=\"typens:LODInfo\"><LevelID>0</LevelID><Scale>295829355.45</Scale><Resolution>0.703125</Resolution></LODInfo>"
            + "<LODInfo xsi:type=\"typens:LODInfo\"><LevelID>1</LevelID><Scale>147914677.73</Scale><Resolution>0.3515625</Resolution></LODInfo>"
            + "</LODInfos></TileCacheInfo></CacheInfo>";

    /**
     * One page of up to 1000 grids, searched for an exact name; null when none has it, which the
     * check after deletion relies on.
     */
    private JSONObject grid(String name) throws Exception {
        return call("/service/grid/list.do", "pageIndex", "0", "rows", "1000").getJSONObject("data").getJSONArray("data").stream()
                .map(JSONObject.class::cast).filter(g -> g.getString("name").equals(name)).findFirst().orElse(null);
    }

    @Test
    void gridsInOwnAndEsriFormSavedListedExportedAndDeleted() throws Exception {
        String key = UUID.randomUUID().toString().substring(0, 8);
        // demo.do answers with a zip; its first entry holds the demo grid XML.
        MockHttpServletResponse demo = mvc.perform(get("/service/grid/demo.do").with(login())).andReturn().getResponse();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(demo.getContentAsByteArray()));
        zip.getNextEntry();
        String demoXml = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(call("/service/grid/save.do", "name", "own-" + key, "xml", demoXml).getBooleanValue("success"));
        assertTrue(call("/service/grid/save.do", "name", "esri-" + key, "xml", ESRI).getBooleanValue("success"));
        // a taken name and a malformed XML are refused
        refused(call("/service/grid/save.do", "name", "own-" + key, "xml", demoXml), "已存在");
        // A cut-off XML document is refused at parsing.
        refused(call("/service/grid/save.do", "name", "bad-" + key, "xml", "<Layout><TileOrigin>"), "XML 解析失败");

        JSONObject own = grid("own-" + key);
        // The saved XML lists levels up to id 30; its resolution 1.3096723705530167e-9 equals
        // 1.40625 halved thirty times.
        assertTrue(own.getString("xml").contains("<LevelInfo><id>30</id><resolution>1.3096723705530167e-9</resolution>"),
                own.getString("xml"));
        // Although the ESRI form gave only levels 0 and 1, the stored XML lists a level 30.
        assertTrue(grid("esri-" + key).getString("xml").contains("<LevelID>30</LevelID>"));
        // The id "-1" is the built-in grid.
        assertTrue(call("/service/grid/xml.do", "id", "-1").getString("data").contains("<resolution>1.40625</resolution>"));
        assertEquals(own.getString("xml"), call("/service/grid/xml.do", "id", own.getString("id")).getString("data"));
        MockHttpServletResponse export = mvc.perform(get("/service/grid/export.do").with(login()).param("id", own.getString("id")))
                .andReturn().getResponse();
        assertEquals(own.getString("xml"), export.getContentAsString(StandardCharsets.UTF_8));
        // The export is a download named after the grid.
        assertEquals("attachment;filename=own-" + key + ".xml", export.getHeader("Content-Disposition"));

        // Only one grid is the default at a time: making the ESRI grid default clears it on the
        // other.
        assertTrue(call("/service/grid/setDefault.do", "id", own.getString("id"), "isDefault", "1").getBooleanValue("success"));
        assertTrue(call("/service/grid/setDefault.do", "id", grid("esri-" + key).getString("id"), "isDefault", "1").getBooleanValue("success"));
        assertEquals(0, grid("own-" + key).getIntValue("isDefault"));
        assertEquals(1, grid("esri-" + key).getIntValue("isDefault"));

        // a data service on the grid keeps it from being deleted
        assertTrue(register("d-" + key, "-1", dataSource(), spatialTable("POINT"), own.getString("id")).getBooleanValue("success"));
        // The refusal tells that the grid is in use.
        refused(call("/service/grid/delete.do", "ids", own.getString("id")), "正在使用");
        assertTrue(call("/service/grid/delete.do", "ids", grid("esri-" + key).getString("id")).getBooleanValue("success"));
        assertNull(grid("esri-" + key));
    }
}
