/*
 * Base for the integration tests: it boots the whole Spring context with MockMvc and starts
 * StubLauncher once when the class is loaded. It offers helpers that log a request in, create a
 * PostGIS table, and register the test database as a data source. Tests chain the last two:
 * spatialTable writes data directly through JdbcTemplate, then dataSource registers the same
 * database over HTTP so the endpoints can read that table.
 */
package org.lanvitia.manager;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.lanvitia.manager.auth.mvc.bean.UserInfo;
import org.lanvitia.stubs.StubLauncher;

/**
 * The full context on the test database, with the stand-in servers started in-process.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class IntegrationTest {

    static {
        // Runs before any test context starts; a failure is rethrown unchecked, so class
        // initialisation fails and no subclass test runs.
        try {
            StubLauncher.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * The JDBC URL of the test database, reused by dataSource so that the registered source points
     * at this same database.
     */
    @Value("${spring.datasource.url}")
    private String databaseUrl;

    /**
     * A logged-in user of the local login.
     */
    protected static RequestPostProcessor login() {
        // Attaches an authenticated user-1 holding ROLE_admin to a MockMvc request, bypassing the
        // login endpoint and its captcha.
        return user(new UserInfo("user-1", "tester", "", AuthorityUtils.createAuthorityList("ROLE_admin")));
    }

    /**
     * A PostGIS table of three features (POINT or POLYGON, SRID 4326) in the test database, with
     * text and number fields and column comments; returns its name.
     */
    protected String spatialTable(String geometryType) {
        // Eight characters of a random UUID give each call a fresh, lower-case, unquoted name, so
        // tests sharing the database rarely collide.
        String table = "t_" + UUID.randomUUID().toString().substring(0, 8);
        jdbc.execute("CREATE TABLE " + table + " (gid serial PRIMARY KEY, name varchar(64), kind integer,"
                + " value double precision, geom geometry(" + geometryType + ", 4326))");
        jdbc.execute("COMMENT ON COLUMN " + table + ".name IS '名称'");
        jdbc.execute("COMMENT ON COLUMN " + table + ".kind IS '类别'");
        for (int i = 1; i <= 3; i++) {
            // For i = 1, 2, 3, x is 116.1, 116.2 and 116.3; a polygon is a 0.05-degree square
            // whose ring closes on its first point.
            double x = 116 + i / 10.0;
            String wkt = "POINT".equals(geometryType) ? "POINT(" + x + " 39.5)"
                    : "POLYGON((" + x + " 39," + (x + 0.05) + " 39," + (x + 0.05) + " 39.05," + x + " 39.05," + x + " 39))";
            // Row i gets name fi, kind i % 2 (1, 0, 1) and value i * 10.5 (10.5, 21.0, 31.5); the
            // geometry is parsed from WKT with SRID 4326.
            jdbc.update("INSERT INTO " + table + " (name, kind, value, geom) VALUES (?, ?, ?, ST_GeomFromText(?, 4326))",
                    "f" + i, i % 2, i * 10.5, wkt);
        }
        return table;
    }

    /**
     * The test database registered as a PostgreSQL data source through /datasource/save.do;
     * returns its id.
     */
    protected String dataSource() throws Exception {
        JSONObject connection = new JSONObject();
        connection.put("address", databaseUrl.substring("jdbc:postgresql://".length()));
        connection.put("user", "postgres");
        connection.put("password", "postgres");
        String body = mvc.perform(post("/datasource/save.do").with(login()).param("id", "")
                        .param("name", "pg-" + UUID.randomUUID()).param("type", "2")
                        .param("connectionContent", connection.toJSONString()))
                .andReturn().getResponse().getContentAsString();
        // A refused save has no data object, and then this chain fails with a
        // NullPointerException.
        return JSON.parseObject(body).getJSONObject("data").getString("id");
    }
}
