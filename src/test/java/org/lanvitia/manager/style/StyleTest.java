/*
 * Tests the style endpoints against one map service that all tests share. service() builds it on
 * the first call from three data services (points, roads, areas) and a temp service, and saves the
 * first style, s1, as the default. The tests save, update, delete, export, import and list styles
 * through MockMvc. They check each result both in tb_style and in the map engine through msClient.
 * save sends the style content the way the front end does: style/style.json compressed with gzip
 * and split into one decimal string per byte.
 */
package org.lanvitia.manager.style;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.northpool.service.config.style.StyleBean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.ResultActions;
import org.lanvitia.manager.IntegrationTest;
import org.lanvitia.manager.base.utils.GzipUtils;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.config.ProjectConfig;
import org.lanvitia.manager.service.vector.mvc.service.IVectorServiceService;
import org.lanvitia.stubs.StubLauncher;

public class StyleTest extends IntegrationTest {

    /**
     * Name of the shared map service. It is static so that it outlives JUnit's new instance for
     * each test, and id and engineStyle use it, so service() must have run first.
     */
    static String service;

    @Autowired
    IVectorServiceService vectorServices;
    /**
     * Gives the map engine's style and vector service managers, which are checked after each save
     * or delete.
     */
    @Autowired
    MapServerClient msClient;
    /**
     * Its atlas map URL is changed for one test and put back afterwards.
     */
    @Autowired
    ProjectConfig projectConfig;

    /**
     * The style editor's JSON of style/style.json: point, line and polygon styles at level 5,
     * point and line labels at level 6.
     */
    static String styleJson() throws Exception {
        // The resource is read as UTF-8 on each call and compared as text with what the engine
        // stores.
        try (InputStream in = StyleTest.class.getResourceAsStream("/style/style.json")) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * Gzip-compressed, one int a byte, as the front end sends styleContent.
     */
    public static String[] gzip(String text) throws Exception {
        // The gzip stream starts with the bytes 0x1f and 0x8b. Java bytes are signed, so these
        // become the strings 31 and -117.
        byte[] bytes = GzipUtils.compress(text, "UTF-8");
        String[] ints = new String[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            ints[i] = String.valueOf(bytes[i]);
        }
        // The array goes out as repeated styleContent values.
        return ints;
    }

    /**
     * Style metadata as save sends it. belongService is null only for the first save, which names
     * its new service through other fields. The center and zoom are the values the import test
     * expects back.
     */
    static JSONObject meta(String styleId, String belongService) {
        JSONObject meta = new JSONObject();
        meta.put("name", "样式 " + styleId);
        meta.put("styleId", styleId);
        meta.put("belongService", belongService);
        meta.put("center", "POINT(116.2 39.5)");
        meta.put("zoom", 5);
        return meta;
    }

    /**
     * Extra arguments are taken as name and value pairs, so an odd count runs past the end of the
     * array.
     */
    ResultActions save(JSONObject meta, String... more) throws Exception {
        var request = post("/style/save.do").with(login()).param("meteData", meta.toJSONString())
                .param("styleContent", gzip(styleJson()));
        for (int i = 0; i < more.length; i += 2) {
            request.param(more[i], more[i + 1]);
        }
        return mvc.perform(request);
    }

    String dataService(String dataSource, String group, String name, String table) throws Exception {
        // Registers a table of the given data source as a data service with geometry column geom
        // in the given group. The new id is read from data.id in the response.
        String body = mvc.perform(post("/service/data/register.do").with(login()).param("name", name)
                        .param("dataSourceId", dataSource).param("tableName", table).param("geometryField", "geom")
                        .param("groupId", group).param("gridId", "-1").param("gridUnit", "1"))
                .andReturn().getResponse().getContentAsString();
        return JSON.parseObject(body).getJSONObject("data").getString("id");
    }

    /**
     * A map service of points, roads and areas, made as the front end does: data services
     * registered, a temp service over them, and a first style "s1" saved with tempServiceId.
     */
    String service() throws Exception {
        // Built only on the first call in the class. service stays null until the save below
        // succeeds, so a failed build is tried again by the next test.
        if (service == null) {
            String roads = "t_" + UUID.randomUUID().toString().substring(0, 8);
            // A random table name keeps the roads table apart from tables made by other runs. Its
            // one road row has kind 1 and lies near the style's center.
            jdbc.execute("CREATE TABLE " + roads + " (gid serial PRIMARY KEY, name varchar(64), kind integer, geom geometry(LINESTRING, 4326))");
            jdbc.update("INSERT INTO " + roads + " (name, kind, geom) VALUES (?, ?, ST_GeomFromText(?, 4326))", "r1", 1,
                    "LINESTRING(116.1 39.1,116.3 39.3)");
            String source = dataSource();
            String group = UUID.randomUUID().toString();
            // The three data service ids share one group and are joined with commas, the form
            // addTempService takes.
            String ids = dataService(source, group, "points", spatialTable("POINT")) + ","
                    + dataService(source, group, "roads", roads) + "," + dataService(source, group, "areas", spatialTable("POLYGON"));
            String name = "map-" + UUID.randomUUID().toString().substring(0, 8);
            JSONObject meta = meta("s1", null);
            // With tempServiceId and newServiceName, the save registers the temp service as a new
            // map service. The response must then name that service in belongService.
            meta.put("tempServiceId", vectorServices.addTempService(ids));
            meta.put("newServiceName", name);
            meta.put("newServiceAlias", "测试地图");
            save(meta).andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.data.belongService").value(name));
            service = name;
        }
        return service;
    }

    String id(String styleId) {
        // queryForObject throws when the style has no row, so this only works for styles already
        // saved under the shared service.
        return jdbc.queryForObject("SELECT f_id FROM tb_style WHERE f_style_id = ? AND f_belong_service = ?", String.class, styleId, service);
    }

    StyleBean engineStyle(String styleId) {
        var style = msClient.getClient().getStyleManager().get(service, styleId);
        // Gives null when the engine holds no such style, which is how removal is checked.
        return style == null ? null : style.getBean();
    }

    @Test
    void saveRegistersTheTempServiceThenCreatesAndUpdatesStyles() throws Exception {
        String name = service();
        // The first save made s1 the service's default style.
        assertEquals("s1", jdbc.queryForObject("SELECT f_defaultstyle FROM tb_vector_service WHERE f_name = ?", String.class, name));
        assertNotNull(msClient.getClient().getVectorServiceManager().get(name));
        assertEquals(styleJson(), engineStyle("s1").getStyleJson());
        // The stored extent must span the center's x of 116.2.
        assertTrue(engineStyle("s1").getXmin() < 116.2 && engineStyle("s1").getXmax() > 116.2);
        // One operation log row mentions the service name.
        assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM tb_operate_log WHERE f_detail LIKE ?", Integer.class, "%" + name + "%"));

        // a second style, for an app: the service gets the app's owner and the app is told
        StubLauncher.atlasReceived().clear();
        save(meta("s2", name), "sourceApp", "app-1", "userId", "u-9").andExpect(jsonPath("$.success").value(true));
        Map<String, Object> row = jdbc.queryForMap("SELECT f_userid, f_source_app FROM tb_vector_service WHERE f_name = ?", name);
        assertEquals("u-9", row.get("f_userid"));
        assertEquals("app-1", row.get("f_source_app"));
        // The message to the app names the service and its default style, s1, not the s2 just
        // saved.
        assertEquals(name, StubLauncher.atlasReceived().get(0).get("serviceName"));
        assertEquals("s1", StubLauncher.atlasReceived().get(0).get("defaultStyleId"));

        // renamed on update: the engine drops the old style
        JSONObject update = meta("s2b", name);
        // The row id of s2 marks the save as an update, and the new styleId renames it to s2b.
        update.put("id", id("s2"));
        save(update, "isUpdate", "true").andExpect(jsonPath("$.success").value(true));
        assertNull(engineStyle("s2"));
        assertNotNull(engineStyle("s2b"));
        // a styleId the service already has is refused
        save(meta("s1", name)).andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value(containsString("已存在")));
    }

    @Test
    void aFailedSaveLeavesNeitherRowNorEngineStyle() throws Exception {
        String name = service();
        String atlas = projectConfig.getAtlasMapUrl();
        // Port 1 on the loopback address is taken to have nothing listening, so telling app-1
        // about the save fails. The finally block restores the URL for the tests that follow.
        projectConfig.setAtlasMapUrl("http://127.0.0.1:1/atlas");
        try {
            // The failure message names the source app.
            save(meta("lost", name), "sourceApp", "app-1", "userId", "u-9")
                    .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value(containsString("app-1")));
        } finally {
            projectConfig.setAtlasMapUrl(atlas);
        }
        // The failed save leaves no row behind, and the next line checks that no engine style is
        // left either.
        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM tb_style WHERE f_style_id = 'lost'", Integer.class));
        assertNull(engineStyle("lost"));
    }

    @Test
    void saveByJsonThenGetStyleGivesTheContentBack() throws Exception {
        String name = service();
        // savebyjson takes the style as plain JSON text instead of gzip byte strings.
        mvc.perform(post("/style/savebyjson.do").with(login()).param("meteData", meta("j1", name).toJSONString())
                .param("styleContent", styleJson()).param("isUpdate", "false")).andExpect(jsonPath("$.success").value(true));
        // getStyle marks its body with Content-Encoding gzip, and MockMvc hands back the
        // compressed bytes, so they are uncompressed by hand.
        MockHttpServletResponse response = mvc.perform(get("/style/getStyle.do").with(login()).param("belongService", name)
                .param("styleId", "j1")).andExpect(header().string("Content-Encoding", "gzip")).andReturn().getResponse();
        JSONObject body = JSON.parseObject(GzipUtils.uncompressed(response.getContentAsByteArray()));
        assertEquals("j1", body.getJSONObject("data").getString("styleId"));
        assertEquals(styleJson(), body.getJSONObject("data").getString("stylecontent"));
    }

    @Test
    void listPublicAndTemplateUpdate() throws Exception {
        String name = service();
        // p1 is saved, made public, and given template type 2 before the lists are queried.
        save(meta("p1", name)).andExpect(jsonPath("$.success").value(true));
        mvc.perform(post("/style/public.do").with(login()).param("id", id("p1")).param("isPublic", "1"))
                .andExpect(jsonPath("$.success").value(true));
        mvc.perform(post("/style/template/update.do").with(login()).param("id", id("p1")).param("templateType", "2"))
                .andExpect(jsonPath("$.success").value(true));
        // The public list filtered by isPublic 1 holds p1 but not the default s1, which was never
        // made public.
        mvc.perform(post("/sync/style/list.do").with(login()).param("belongService", name).param("isPublic", "1"))
                .andExpect(jsonPath("$.data.content[*].styleId").value(hasItem("p1")))
                .andExpect(jsonPath("$.data.content[*].styleId").value(not(hasItem("s1"))));
        // Keyword, service and template type together narrow the system list to p1 alone.
        mvc.perform(post("/sys/style/list.do").with(login()).param("keyWord", "p1").param("belongService", name).param("templateType", "2"))
                .andExpect(jsonPath("$.data.totalElements").value(1));
        // A template update without templateType is refused.
        mvc.perform(post("/style/template/update.do").with(login()).param("id", id("p1")))
                .andExpect(jsonPath("$.success").value(false));
    }

    @Test
    void deleteByIdsOrByStyleIdAndService() throws Exception {
        String name = service();
        save(meta("d1", name));
        save(meta("d2", name));
        // Deleting by row id also removes the style from the engine.
        mvc.perform(post("/style/delete.do").with(login()).param("ids", id("d1"))).andExpect(jsonPath("$.success").value(true));
        assertNull(engineStyle("d1"));
        mvc.perform(post("/style/delete.do").with(login()).param("styleId", "d2").param("belongService", name))
                .andExpect(jsonPath("$.success").value(true));
        // Neither deletion leaves a row.
        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM tb_style WHERE f_style_id IN ('d1', 'd2')", Integer.class));
        // the default style stays, and a call without ids or styleId is refused
        mvc.perform(post("/style/delete.do").with(login()).param("ids", id("s1"))).andExpect(jsonPath("$.success").value(false));
        // A styleId without belongService is refused.
        mvc.perform(post("/style/delete.do").with(login()).param("styleId", "s1")).andExpect(jsonPath("$.success").value(false));
    }

    @Test
    void exportThenImport() throws Exception {
        String name = service();
        // The download name is the service name and the styleId joined with an underscore, with a
        // .json suffix.
        MockHttpServletResponse file = mvc.perform(get("/style/export.do").with(login()).param("belongService", name).param("styleId", "s1"))
                .andExpect(header().string("Content-Disposition", containsString(name + "_s1.json"))).andReturn().getResponse();
        String exported = file.getContentAsString(StandardCharsets.UTF_8);
        // The export is compared as parsed JSON, so differences in key order or spacing do not
        // matter.
        assertEquals(JSON.parseObject(styleJson()), JSON.parseObject(exported));
        // The import builds the center from x and y, takes zoom 5, and records the user as user-1.
        mvc.perform(post("/style/import.do").with(login()).param("styleName", "导入").param("styleId", "i1").param("belongService", name)
                        .param("x", "116.2").param("y", "39.5").param("styleContent", gzip(exported)))
                .andExpect(jsonPath("$.data.center").value("POINT(116.2 39.5)")).andExpect(jsonPath("$.data.zoom").value(5))
                .andExpect(jsonPath("$.data.userid").value("user-1"));
        // the service keeps its default style, whose zoom the import took
        assertEquals("s1", jdbc.queryForObject("SELECT f_defaultstyle FROM tb_vector_service WHERE f_name = ?", String.class, name));
        // The engine holds i1 with the same style JSON that was exported.
        assertEquals(JSON.parseObject(styleJson()), JSON.parseObject(engineStyle("i1").getStyleJson()));
        // Without x and y the import is refused with the message for a missing center.
        mvc.perform(post("/style/import.do").with(login()).param("styleId", "i2").param("belongService", name)
                .param("styleContent", gzip(exported))).andExpect(jsonPath("$.msg").value("中心点不能为空"));
    }

    @Test
    void filterGivesEachLevelsLayerFilters() throws Exception {
        service();
        // The level 5 rules of s1 become one filter per layer. Each condition is wrapped in
        // parentheses, and several are joined with OR, as for points with kind 0 and kind 1.
        mvc.perform(post("/style/filter.do").with(login()).param("id", id("s1")))
                .andExpect(jsonPath("$.data[?(@.level == '5')].layers[?(@.layer == 'points')].filter").value("( kind = 0 ) OR ( kind = 1 )"))
                .andExpect(jsonPath("$.data[?(@.level == '5')].layers[?(@.layer == 'areas')].filter").value("( kind = 1 )"));
    }

    @Test
    void excelExportThenDownload() throws Exception {
        String name = service();
        // The export returns only the name of the written file, in data, which the download then
        // asks for.
        String body = mvc.perform(post("/style/excel/export.do").with(login()).param("belongService", name).param("styleId", "s1"))
                .andExpect(jsonPath("$.success").value(true)).andReturn().getResponse().getContentAsString();
        String file = JSON.parseObject(body).getString("data");
        byte[] xlsx = mvc.perform(get("/style/excel/download.do").with(login()).param("name", file)).andReturn().getResponse().getContentAsByteArray();
        // Row and cell indexes are zero-based: row 2, cell 0 holds the level. The features sheet
        // gets the level 5 fill colour in cell 22, and the labels sheet gets the level 6 label
        // field in cell 7.
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            XSSFSheet features = workbook.getSheet("要素");
            assertEquals("5级", features.getRow(2).getCell(0).getStringCellValue());
            assertEquals("底图", features.getRow(2).getCell(1).getStringCellValue());
            assertEquals("居民地", features.getRow(2).getCell(3).getStringCellValue());
            assertEquals("kind = 1", features.getRow(2).getCell(6).getStringCellValue());
            assertEquals("#3399ff", features.getRow(2).getCell(22).getStringCellValue());
            assertEquals("scatter", features.getRow(3).getCell(36).getStringCellValue());
            XSSFSheet labels = workbook.getSheet("注记");
            assertEquals("6级", labels.getRow(2).getCell(0).getStringCellValue());
            assertEquals("name", labels.getRow(2).getCell(7).getStringCellValue());
        }
        // A name that climbs out of the export folder with ../ gets 403 Forbidden.
        mvc.perform(get("/style/excel/download.do").with(login()).param("name", "../" + file))
                .andExpect(status().isForbidden());
        // The exported file lies in java.io.tmpdir, and is deleted there once the test is done.
        new File(System.getProperty("java.io.tmpdir"), file).delete();
    }

    @Test
    void thumbIsTheStoredOneOrTheDefault() throws Exception {
        String name = service();
        byte[] stored = mvc.perform(get("/style/thumb/thumb.do").with(login()).param("id", id("s1"))).andReturn().getResponse().getContentAsByteArray();
        // The stored thumbnail of s1 must decode as a real image.
        assertNotNull(ImageIO.read(new ByteArrayInputStream(stored)));
        JSONObject meta = meta("t1", name);
        // The thumbnail is sent as a base64 data URL of the four bytes of png!.
        meta.put("thumb", "data:image/png;base64," + Base64.getEncoder().encodeToString("png!".getBytes()));
        save(meta);
        // The thumb endpoint strips the data URL prefix and returns the decoded bytes, so the body
        // is png! again.
        assertEquals("png!", mvc.perform(get("/style/thumb/thumb.do").with(login()).param("id", id("t1"))).andReturn().getResponse().getContentAsString());
    }

    @Test
    void generateAsksTheMapServerForItsImage() throws Exception {
        String name = service();
        // Projected and unprojected requests must both come back as a JPEG data URL.
        for (String isProject : new String[]{"false", "true"}) {
            mvc.perform(get("/style/thumb/generate.do").with(login()).param("belongService", name).param("styleId", "s1")
                            .param("center", "POINT(116.2 39.5)").param("level", "5").param("isProject", isProject))
                    .andExpect(jsonPath("$.data").value(startsWith("data:image/jpeg;base64,")));
        }
        // Level 30 is refused.
        mvc.perform(get("/style/thumb/generate.do").with(login()).param("belongService", name).param("styleId", "s1")
                .param("center", "POINT(116.2 39.5)").param("level", "30")).andExpect(jsonPath("$.success").value(false));
    }
}
