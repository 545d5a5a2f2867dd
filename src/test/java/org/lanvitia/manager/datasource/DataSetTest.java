/*
 * Exercises the data set endpoints against real stores. A fresh PostGIS table, registered through
 * dataSource, is listed, described, validated and read for its geometry. A MongoDB database laid
 * out as tile collections is listed as layers. getNotes returns the column comments of a data
 * service row inserted directly with JdbcTemplate.
 */
package org.lanvitia.manager.datasource;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bson.Document;
import org.bson.types.Binary;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.lanvitia.manager.IntegrationTest;
import org.xerial.snappy.Snappy;

class DataSetTest extends IntegrationTest {

    @Value("${mongodb.uri}")
    String mongoUri;

    @Test
    void listDetailValidateAndGeomInfoReadThePostgisTable() throws Exception {
        String table = spatialTable("POLYGON");
        String id = dataSource();
        // The user and system list paths must give the same answer; the keyword is the unique
        // table name, so exactly one data set matches.
        for (String path : new String[]{"/dataset/list.do", "/sys/dataset/list.do"}) {
            mvc.perform(post(path).with(login()).param("dataSourceId", id).param("keyWord", table))
                    .andExpect(jsonPath("$.data.count").value(1))
                    .andExpect(jsonPath("$.data.data[0].name").value(table))
                    .andExpect(jsonPath("$.data.data[0].columnList[1].comment").value("名称"))
                    .andExpect(jsonPath("$.data.data[0].geomeryColumnList[0].srid").value(4326));
        }
        mvc.perform(post("/dataset/detail.do").with(login()).param("datasourceId", id).param("tableName", table))
                .andExpect(jsonPath("$.data.sequenceName").value(table + "_gid_seq"));
        mvc.perform(post("/dataset/geominfo.do").with(login()).param("datasourceId", id).param("tableName", table)
                        .param("geomField", "geom"))
                .andExpect(jsonPath("$.data.type").value("POLYGON"))
                .andExpect(jsonPath("$.data.srid").value(4326));

        String plain = table + "_plain";
        jdbc.execute("CREATE TABLE " + plain + " (id integer)");
        // Each case pairs a table name with the expected message: the spatial table validates,
        // while a table without a geometry column and a missing table are each named in their
        // error.
        String[][] cases = {{table, "验证成功"}, {plain, plain + "不包含空间字段"}, {table + "_none", table + "_none不存在"}};
        for (String[] c : cases) {
            mvc.perform(post("/dataset/validate.do").with(login()).param("dataSourceId", id).param("tableName", c[0]))
                    .andExpect(jsonPath("$.msg").value(c[1]));
        }
        // An unknown data source id yields a message instead of a list.
        mvc.perform(post("/dataset/list.do").with(login()).param("dataSourceId", "none"))
                .andExpect(jsonPath("$.msg").value("数据源不存在"));
    }

    @Test
    void detailFindsATableOutsidePublicWithItsSequence() throws Exception {
        // The table lives in its own schema, table_s, so detail must accept a schema-qualified
        // name; the reported sequence name leaves the schema out.
        String table = "w_" + UUID.randomUUID().toString().substring(0, 8);
        jdbc.execute("CREATE SCHEMA " + table + "_s");
        jdbc.execute("CREATE TABLE " + table + "_s." + table + " (id serial PRIMARY KEY, geom geometry(POINT, 4326))");
        mvc.perform(post("/dataset/detail.do").with(login()).param("datasourceId", dataSource())
                        .param("tableName", table + "_s." + table))
                .andExpect(jsonPath("$.data.name").value(table + "_s." + table))
                .andExpect(jsonPath("$.data.sequenceName").value(table + "_id_seq"));
    }

    @Test
    void listOfAMongoSourceGivesItsLayerCollections() throws Exception {
        String db = "layers_" + UUID.randomUUID().toString().substring(0, 8);
        String address = mongoUri.substring(0, mongoUri.lastIndexOf('/') + 1) + db;
        // Layer metadata: fid is the int id field at index 0 and name a string at index 1, for
        // polygon geometry.
        String config = "{\"fieldsConfig\":[{\"name\":\"fid\",\"type\":\"int\",\"index\":0,\"id\":true},"
                + "{\"name\":\"name\",\"type\":\"string\",\"index\":1}],\"geometryType\":\"POLYGON\"}";
        try (MongoClient client = MongoClients.create(address)) {
            MongoDatabase mongo = client.getDatabase(db);
            Binary tile = new Binary(new byte[]{1});
            // The first document of roads_道路 holds the Snappy-compressed config, marked by
            // fziptype, at level 3; the second is a level-9 tile, so the layer spans levels 3 to
            // 9.
            mongo.getCollection("roads_道路").insertOne(new Document("fdata1",
                    new Binary(Snappy.compress(config.getBytes(StandardCharsets.UTF_8)))).append("fziptype", "snappy").append("flevel", 3));
            mongo.getCollection("roads_道路").insertOne(new Document("fdata1", tile).append("fdata2", tile).append("flevel", 9));
            // tiles holds a tile but no config document, and the list is expected to leave it out,
            // giving a count of 1.
            mongo.getCollection("tiles").insertOne(new Document("fdata1", tile).append("fdata2", tile).append("flevel", 1));
        }
        String body = mvc.perform(post("/datasource/save.do").with(login()).param("id", "").param("name", db)
                .param("type", "7").param("connectionContent", "{\"address\":\"" + address + "\"}"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        String id = JSON.parseObject(body).getJSONObject("data").getString("id");
        mvc.perform(post("/dataset/list.do").with(login()).param("dataSourceId", id))
                .andExpect(jsonPath("$.data.count").value(1))
                .andExpect(jsonPath("$.data.data[0].name").value("roads_道路"))
                .andExpect(jsonPath("$.data.data[0].comment").value("道路"))
                .andExpect(jsonPath("$.data.data[0].columnList[0].isPrimary").value(true))
                .andExpect(jsonPath("$.data.data[0].columnList[1].name").value("name"))
                .andExpect(jsonPath("$.data.data[0].beginLevel").value("3"))
                .andExpect(jsonPath("$.data.data[0].endLevel").value("9"));
    }

    @Test
    void getNotesGivesTheColumnCommentsOfADataService() throws Exception {
        String table = spatialTable("POINT");
        String source = dataSource();
        String id = UUID.randomUUID().toString();
        // The same id is queried twice: first with no tb_data_service row, then after inserting
        // one that points at the spatial table.
        mvc.perform(post("/dataset/getNotes.do").with(login()).param("id", id).param("type", "0"))
                .andExpect(jsonPath("$.msg").value("当前数据服务不存在"));
        jdbc.update("INSERT INTO tb_data_service (f_id, f_name, f_data_source_id, f_table_name, f_geometry_field)"
                + " VALUES (?, ?, ?, ?, 'geom')", id, "svc-" + table, source, table);
        mvc.perform(post("/dataset/getNotes.do").with(login()).param("id", id).param("type", "0"))
                .andExpect(jsonPath("$.data['svc-" + table + "'][1].name").value("name"))
                .andExpect(jsonPath("$.data['svc-" + table + "'][1].comment").value("名称"))
                .andExpect(jsonPath("$.data['svc-" + table + "'][2].comment").value("类别"));
    }
}
