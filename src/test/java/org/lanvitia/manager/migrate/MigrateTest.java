/*
 * Integration test that exports a map service and imports it into a database from which everything
 * it uses has been deleted. Through the program's endpoints, mapService builds a Postgres data
 * source, a group with a point and a polygon data service, a Mongo cache source with a cut task, a
 * textured style and an imported style, all named with one random key. The test exports the
 * service as a zip and deletes it with its dependencies. It then runs the import steps in order
 * (import, existence queries, data-source parsing, submit) under a new service name and checks the
 * database and the map engine for the recreated objects.
 */
package org.lanvitia.manager.migrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.northpool.service.client.Client;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.service.data.DataServiceSupport;
import org.lanvitia.manager.service.vector.mvc.service.IVectorServiceService;
import org.lanvitia.manager.style.StyleTest;

class MigrateTest extends DataServiceSupport {

    @Autowired
    IVectorServiceService vectorServices;
    @Autowired
    MapServerClient msClient;
    @Value("${spring.datasource.url}")
    String databaseUrl;
    @Value("${cachemongodb.uri}")
    String cacheUri;

    /**
     * This suffix goes on every name the test creates, so by-name lookups find only this run's
     * rows.
     */
    final String key = UUID.randomUUID().toString().substring(0, 8);
    /**
     * All migrate calls share this session, so each import step sees the same server-side session
     * as the ones before it.
     */
    final MockHttpSession session = new MockHttpSession();

    /**
     * Adds the login and the shared session, then reads params as name/value pairs, so ("datas",
     * json) sets datas=json; an odd count throws ArrayIndexOutOfBoundsException. The UTF-8 body is
     * parsed as a JSON object whatever the status.
     */
    JSONObject migrate(MockHttpServletRequestBuilder request, String... params) throws Exception {
        request.with(login()).session(session);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * A map service "m-key" over a point and a polygon data service of a new group, on a data
     * source of its own address; its style s1 uses a texture, and the point data service has a cut task.
     */
    String mapService() throws Exception {
        JSONObject connection = new JSONObject();
        connection.put("address", databaseUrl.substring("jdbc:postgresql://".length()) + "?ApplicationName=" + key);
        connection.put("user", "postgres");
        connection.put("password", "postgres");
        String source = call("/datasource/save.do", "id", "", "name", "pg-" + key, "type", "2",
                "connectionContent", connection.toJSONString()).getJSONObject("data").getString("id");
        call("/service/data/group/save.do", "name", "g-" + key);
        // The group id is read back by its unique name because only the save call's side effect is
        // used.
        String group = jdbc.queryForObject("SELECT f_id FROM tb_data_service_group WHERE f_name = ?", String.class, "g-" + key);
        String points = register("p-" + key, group, source, spatialTable("POINT"), "-1").getJSONObject("data").getString("id");
        String areas = register("a-" + key, group, source, spatialTable("POLYGON"), "-1").getJSONObject("data").getString("id");
        String cache = call("/datasource/save.do", "id", "", "name", "mongo-" + key, "type", "7", "connectionContent",
                "{\"address\":\"" + cacheUri + "?appName=" + key + "\"}").getJSONObject("data").getString("id");
        // The cut task on the point data service writes into the Mongo source created just before;
        // the test later follows this config to the recreated source.
        call("/service/data/cut.do", "id", points, "config", "{\"cacheDatasourceId\":\"" + cache + "\",\"cutLevel\":[0,2]}");

        call("/texture/group/save.do", "json", "{\"name\":\"tg-" + key + "\",\"iconType\":1}");
        String textureGroup = jdbc.queryForObject("SELECT f_id FROM tb_texture_group WHERE f_name = ?", String.class, "tg-" + key);
        // The texture content is a data URI holding a base64-encoded empty SVG.
        call("/texture/add.do", "groupId", textureGroup, "name", "t-" + key, "iconType", "svg", "content", "data:image/svg+xml;base64,"
                + Base64.getEncoder().encodeToString("<svg xmlns='http://www.w3.org/2000/svg'/>".getBytes(StandardCharsets.UTF_8)));
        // The new group holds only this texture, so the lookup by group id returns one row.
        String texture = jdbc.queryForObject("SELECT f_id FROM tb_texture WHERE f_group_id = ?", String.class, textureGroup);

        JSONObject meta = new JSONObject();
        meta.put("name", "样式");
        meta.put("styleId", "s1");
        meta.put("center", "POINT(116.2 39.5)");
        meta.put("zoom", 5);
        meta.put("textures", texture);
        // The temporary service spans both data services, and the saved map service then
        // references them.
        meta.put("tempServiceId", vectorServices.addTempService(points + "," + areas));
        meta.put("newServiceName", "m-" + key);
        meta.put("newServiceAlias", "地图");
        // One leaf layer over the polygon data service is styled under key "5" with the texture
        // id, so style s1 depends on the texture.
        String style = "{\"layers\":[{\"id\":\"l\",\"isleaf\":true,\"data\":\"a-" + key + "\"}],\"styles\":{\"5\":[{\"type\":\"style\","
                + "\"name\":\"面\",\"data\":\"l\",\"layer\":\"a-" + key + "\",\"iconType\":\"polygon\",\"style\":[{\"texture\":\"" + texture + "\"}]}]}}";
        JSONObject saved = call("/style/savebyjson.do", "meteData", meta.toJSONString(), "styleContent", style, "isUpdate", "false");
        // If the save fails, the response JSON becomes the assertion message.
        assertTrue(saved.getBooleanValue("success"), saved.toJSONString());
        // a second style, imported, uses no texture
        mvc.perform(post("/style/import.do").with(login()).param("styleName", "导入").param("styleId", "i1").param("belongService", "m-" + key)
                .param("x", "116.2").param("y", "39.5").param("styleContent", StyleTest.gzip(style)));
        return "m-" + key;
    }

    @Test
    void exportedServicesComeBackUnderANewNameInAnEmptiedDatabase() throws Exception {
        String name = mapService();
        Client engine = msClient.getClient();
        // The exported zip is kept in memory and later fed to import.do.
        byte[] zip = mvc.perform(get("/migrate/export.do").with(login()).param("serviceNames", name))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        JSONArray wanted = JSON.parseArray("[{\"name\":\"" + name + "\"}]");
        // Before the deletes, the existence check reports the one service as present.
        assertEquals(1, migrate(post("/migrate/queryServiceExists.do"), "datas", wanted.toJSONString()).getJSONArray("data").size());

        // the database and engine emptied of it through the program's own deletes
        String[] dataIds = jdbc.queryForObject("SELECT array_to_string(f_data_service_ids, ',') FROM tb_vector_service WHERE f_name = ?",
                String.class, name).split(",");
        // Every id needed for the cleanup is read before deleting, since the rows holding them
        // disappear. Here f_textures holds the single texture's id.
        String source = jdbc.queryForObject("SELECT f_data_source_id FROM tb_data_service WHERE f_id = ?", String.class, dataIds[0]);
        String cache = jdbc.queryForObject("SELECT f_id FROM tb_datasource WHERE f_name = ?", String.class, "mongo-" + key);
        String group = jdbc.queryForObject("SELECT f_group_id FROM tb_data_service WHERE f_id = ?", String.class, dataIds[0]);
        String texture = jdbc.queryForObject("SELECT f_textures FROM tb_style WHERE f_belong_service = ? AND f_style_id = 's1'", String.class, name);
        // The deletes follow the references built in mapService: the map service goes before its
        // data services, the data services before their sources and group, and the texture before
        // its group.
        assertTrue(call("/sync/vector/deleteByName.do", "name", name).getBooleanValue("success"));
        assertTrue(call("/service/data/delete.do", "ids", String.join(",", dataIds)).getBooleanValue("success"));
        assertTrue(call("/datasource/delete.do", "ids", source + "," + cache).getBooleanValue("success"));
        assertTrue(call("/service/data/group/delete.do", "id", group).getBooleanValue("success"));
        assertTrue(call("/texture/delete.do", "ids", texture).getBooleanValue("success"));
        String textureGroup = jdbc.queryForObject("SELECT f_id FROM tb_texture_group WHERE f_name = ?", String.class, "tg-" + key);
        assertTrue(call("/texture/group/delete.do", "id", textureGroup).getBooleanValue("success"));
        // Each engine lookup must come back null, which shows that the deletes reached the engine
        // too.
        assertNull(engine.getTextureManager().get(texture));
        assertNull(engine.getVectorServiceManager().get(name));
        assertNull(engine.getStyleManager().get(name, "s1"));
        assertNull(engine.getDataServiceManager().get(dataIds[0]));
        assertNull(engine.getDataSourcesManager().get(source));
        // the program only marks tasks deleted; an empty database has none
        jdbc.update("DELETE FROM tb_cut_task_group WHERE f_service_id = ?", dataIds[0]);

        // The import returns the exported services. With nothing left, none of them exists yet,
        // and two data sources are parsed, the Postgres one and the Mongo one, neither of whose
        // names is taken.
        JSONArray services = migrate(multipart("/migrate/import.do").file(new MockMultipartFile("file", "m.zip", null, zip)))
                .getJSONArray("data");
        assertEquals(name, services.getJSONObject(0).getString("name"));
        assertEquals(0, migrate(post("/migrate/queryServiceExists.do"), "datas", services.toJSONString()).getJSONArray("data").size());
        JSONArray sources = migrate(post("/migrate/parseDataSource.do"), "datas", services.toJSONString()).getJSONArray("data");
        assertEquals(2, sources.size());
        assertEquals(0, migrate(post("/migrate/queryDatasourceExists.do"), "datas", sources.toJSONString()).getJSONArray("data").size());

        // Only the service is renamed; the data sources are submitted as parsed.
        services.getJSONObject(0).put("name", name + "-2");
        JSONObject submitted = migrate(post("/migrate/submit.do"), "serviceDatas", services.toJSONString(), "datasourceDatas", sources.toJSONString());
        assertTrue(submitted.getBooleanValue("success"), submitted.toJSONString());

        String newName = name + "-2";
        // The data services are recreated with their exported ids, in the same order.
        assertEquals(String.join(",", dataIds), jdbc.queryForObject(
                "SELECT array_to_string(f_data_service_ids, ',') FROM tb_vector_service WHERE f_name = ?", String.class, newName));
        assertNotNull(engine.getVectorServiceManager().get(newName));
        assertNotNull(engine.getStyleManager().get(newName, "s1"));
        assertNotNull(engine.getDataServiceManager().get(dataIds[1]));
        // The Postgres source is recreated under its old name but with a new id, and the engine
        // knows it.
        String newSource = jdbc.queryForObject("SELECT f_data_source_id FROM tb_data_service WHERE f_id = ?", String.class, dataIds[0]);
        assertEquals("pg-" + key, jdbc.queryForObject("SELECT f_name FROM tb_datasource WHERE f_id = ?", String.class, newSource));
        assertNotEquals(source, newSource);
        assertNotNull(engine.getDataSourcesManager().get(newSource));
        // Both styles come back: the imported i1 as well as s1.
        assertEquals("i1,s1", jdbc.queryForObject("SELECT string_agg(f_style_id, ',' ORDER BY f_style_id) FROM tb_style WHERE f_belong_service = ?",
                String.class, newName));
        // The texture keeps its exported id and name.
        assertEquals("t-" + key, jdbc.queryForObject("SELECT f_name FROM tb_texture WHERE f_id = ?", String.class, texture));
        assertNotNull(engine.getTextureManager().get(texture));
        // Each group is recreated exactly once, not duplicated.
        assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM tb_texture_group WHERE f_name = ?", Integer.class, "tg-" + key));
        assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM tb_data_service_group WHERE f_name = ?", Integer.class, "g-" + key));
        // the task, under a new id, cuts into the new cache source
        assertEquals("mongo-" + key, jdbc.queryForObject("SELECT s.f_name FROM tb_cut_task_group t JOIN tb_data_service d ON d.f_task_id = t.f_id"
                + " JOIN tb_datasource s ON s.f_id = t.f_config->>'cacheDatasourceId' WHERE d.f_id = ?", String.class, dataIds[0]));
        // the data sources' names are now taken
        assertEquals(2, migrate(post("/migrate/queryDatasourceExists.do"), "datas", sources.toJSONString()).getJSONArray("data").size());
    }

    @Test
    void exportWithoutNamesIsABadRequestAndTheGuidanceIsADocument() throws Exception {
        // Without serviceNames the export answers with status 400.
        mvc.perform(get("/migrate/export.do").with(login())).andExpect(status().isBadRequest());
        // The guidance download must parse as a Word document whose first paragraph mentions
        // importing.
        byte[] docx = mvc.perform(get("/migrate/downloadGuidance.do").with(login())).andReturn().getResponse().getContentAsByteArray();
        try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(docx))) {
            assertTrue(document.getParagraphs().get(0).getText().contains("导入"));
        }
    }
}
