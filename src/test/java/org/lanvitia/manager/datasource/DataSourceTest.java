/*
 * Covers the data source endpoints and the scheduled check-up job against the test PostgreSQL
 * server and MongoDB. save builds the connection JSON; database creates empty databases that a
 * source can point at and that can later be dropped; rows counts saved rows by name, to see what a
 * refused save left behind. The tests follow a source through save, listing, editing and delete,
 * including refusals while services use it and the entries written to the operation log.
 */
package org.lanvitia.manager.datasource;

import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.JobExecutionContextImpl;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.OperableTrigger;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.web.servlet.ResultActions;
import org.lanvitia.manager.IntegrationTest;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.datasource.datasource.mvc.job.DataSourceCheckUpJob;
import org.lanvitia.manager.service.data.mvc.dao.TbDataServiceDao;

class DataSourceTest extends IntegrationTest {

    @Autowired
    MapServerClient msClient;
    @Autowired
    TbDataServiceDao dataServiceDao;
    @Value("${mongodb.uri}")
    String mongoUri;

    /** /datasource/save.do of a new source; extra holds further name/value pairs */
    ResultActions save(String name, int type, String address, String... extra) throws Exception {
        // The address is placed into the JSON string by concatenation, alongside the fixed
        // postgres user and password.
        var req = post("/datasource/save.do").with(login()).param("id", "").param("name", name)
                .param("type", String.valueOf(type))
                .param("connectionContent", "{\"address\":\"" + address + "\",\"user\":\"postgres\",\"password\":\"postgres\"}");
        // extra is read in pairs, so (a, 1, b, 2) adds a=1 and b=2, while an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < extra.length; i += 2) {
            req.param(extra[i], extra[i + 1]);
        }
        return mvc.perform(req);
    }

    /** a new empty database (no PostGIS) of a generated name */
    String database() {
        // Twelve hex digits with the dashes removed give a lower-case name that PostgreSQL accepts
        // unquoted.
        String name = "ds_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        jdbc.execute("CREATE DATABASE " + name);
        return name;
    }

    long rows(String name) {
        return jdbc.queryForObject("SELECT count(*) FROM tb_datasource WHERE f_name = ?", Long.class, name);
    }

    @Test
    void saveRegistersTheSourceAndItsDefaultServiceListsAndDeletesWithLog() throws Exception {
        spatialTable("POINT");
        String name = "pg-" + UUID.randomUUID();
        String db = jdbc.queryForObject("SELECT current_database()", String.class);
        // Saves against the test database itself, where spatialTable just made a point table;
        // registerDataService also creates a data service named dataServiceName.
        String body = save(name, 2, "127.0.0.1:5432/" + db,
                "registerDataService", "true", "dataServiceName", "svc-" + name, "dataServiceGroupId", "g1")
                .andExpect(jsonPath("$.success").value(true)).andReturn().getResponse().getContentAsString();
        String id = JSON.parseObject(body).getJSONObject("data").getString("id");
        assertNotNull(msClient.getClient().getDataSourcesManager().get(id));
        var service = dataServiceDao.findByDataSourceId(id).get(0);
        assertEquals("svc-" + name, service.getName());
        // With one row per page, the first data set must be the table the default service was
        // built on.
        mvc.perform(post("/dataset/list.do").with(login()).param("dataSourceId", id).param("rows", "1"))
                .andExpect(jsonPath("$.data.data[0].name").value(service.getTableName()));

        for (String path : new String[]{"/datasource/list.do", "/sys/datasource/list.do"}) {
            mvc.perform(post(path).with(login()).param("types", "2,7").param("keyWord", name))
                    .andExpect(jsonPath("$.data.totalElements").value(1))
                    .andExpect(jsonPath("$.data.content[0].connectionContent").value(startsWith("{\"password\":\"\"")));
        }
        mvc.perform(post("/datasource/list.do").with(login()).param("types", "7").param("keyWord", name))
                .andExpect(jsonPath("$.data.totalElements").value(0));
        // pageIndex 1 lies past the only page, so the total is still 1 while content is empty;
        // pages therefore count from 0.
        mvc.perform(post("/datasource/list.do").with(login()).param("keyWord", name).param("pageIndex", "1"))
                .andExpect(jsonPath("$.data.totalElements").value(1)).andExpect(jsonPath("$.data.content").isEmpty());
        // an edit keeps the stored user and password unless changeUserAndPwd is set
        mvc.perform(post("/datasource/save.do").with(login()).param("id", id).param("name", name).param("type", "2")
                        .param("description", "d2").param("connectionContent",
                                "{\"address\":\"127.0.0.1:5432/" + db + "\",\"user\":\"nobody\",\"password\":\"x\"}"))
                .andExpect(jsonPath("$.success").value(true));
        // The edit sends the existing id, so it updates that row; the new description is read
        // straight from the table.
        assertEquals("d2", jdbc.queryForObject("SELECT f_description FROM tb_datasource WHERE f_id = ?", String.class, id));

        // The ids list names the real source and a non-existent x; the refusal names the data
        // service still using the source, and rows(name) confirms that nothing was deleted.
        mvc.perform(post("/datasource/delete.do").with(login()).param("ids", id + ",x"))
                .andExpect(jsonPath("$.msg").value("该数据源正被数据服务 svc-" + name + " 使用，无法删除"));
        assertEquals(1, rows(name));
        dataServiceDao.deleteById(service.getId());
        // a vector service whose cut task caches into this source
        String task = UUID.randomUUID().toString();
        // The cut task config is jsonb naming this source as cacheDatasourceId, and the vector
        // service reuses the task id as its own id.
        jdbc.update("INSERT INTO tb_cut_task_group (f_id, f_config) VALUES (?, ?::jsonb)", task, "{\"cacheDatasourceId\":\"" + id + "\"}");
        jdbc.update("INSERT INTO tb_vector_service (f_id, f_name, f_task_id) VALUES (?, ?, ?)", task, "map-" + name, task);
        mvc.perform(post("/datasource/delete.do").with(login()).param("ids", id))
                .andExpect(jsonPath("$.msg").value("该数据源正被地图服务 map-" + name + " 使用，无法删除"));
        jdbc.update("DELETE FROM tb_vector_service WHERE f_id = ?", task);

        mvc.perform(post("/datasource/delete.do").with(login()).param("ids", id))
                .andExpect(jsonPath("$.success").value(true));
        assertEquals(0, rows(name));
        assertNull(msClient.getClient().getDataSourcesManager().get(id));
        // Expects one add, one edit and three delete entries, one per delete call whether refused
        // or not; each detail ends with a space after the name.
        assertEquals(1L, jdbc.queryForObject("SELECT count(*) FROM tb_operate_log WHERE f_detail = ? AND f_optype = 11",
                Long.class, "新增数据源：" + name + " "));
        assertEquals(1L, jdbc.queryForObject("SELECT count(*) FROM tb_operate_log WHERE f_detail = ? AND f_optype = 12",
                Long.class, "修改数据源：" + name + " "));
        assertEquals(3L, jdbc.queryForObject("SELECT count(*) FROM tb_operate_log WHERE f_detail = ? AND f_optype = 13",
                Long.class, "删除数据源：" + name + " "));
    }

    @Test
    void saveRefusesADuplicateNameABadConnectionAndASourceWithoutData() throws Exception {
        String name = "pg-" + UUID.randomUUID();
        String db = database();
        save(name, 2, "127.0.0.1:5432/" + db).andExpect(jsonPath("$.success").value(true));
        save(name, 2, "127.0.0.1:5432/" + db).andExpect(jsonPath("$.msg").value("数据源名称已存在"));
        // An address to a missing database fails, and no row is left for it.
        save(name + "-2", 2, "127.0.0.1:5432/" + db + "_none").andExpect(jsonPath("$.success").value(false));
        // the default service needs a spatial table: the source saved for it is removed again
        save(name + "-3", 2, "127.0.0.1:5432/" + db, "registerDataService", "true", "dataServiceName", name)
                .andExpect(jsonPath("$.msg").value("数据源中无数据集"));
        // Only the first save remains: the failed connection stored nothing, and the source saved
        // for the refused default service was removed.
        assertEquals(1, rows(name));
        assertEquals(0, rows(name + "-2") + rows(name + "-3"));
        // WITH (FORCE) ends any connections still open to the database, including those the saved
        // source may hold.
        jdbc.execute("DROP DATABASE " + db + " WITH (FORCE)");
    }

    @Test
    void validateAnswersForReachableAndUnreachableSources() throws Exception {
        String db = jdbc.queryForObject("SELECT current_database()", String.class);
        // Each case is a type, an address and the expected message; failures report the driver or
        // connection error after the prefix, and type 1 fails because no driver accepts the
        // jdbc:oracle:thin URL.
        String[][] cases = {
                {"2", "127.0.0.1:5432/" + db, "验证成功"},
                {"7", mongoUri, "验证成功"},
                {"2", "127.0.0.1:5432/" + db + "_none", "数据源不可用：FATAL: database \"" + db + "_none\" does not exist"},
                {"7", "mongodb://127.0.0.1:1/x?serverSelectionTimeoutMS=300", "数据源不可用：无法连接到MongoDB请检查连接参数是否正确"},
                {"1", "127.0.0.1:1521/orcl", "数据源不可用：No suitable driver found for jdbc:oracle:thin:@127.0.0.1:1521/orcl"},
        };
        for (String[] c : cases) {
            mvc.perform(post("/datasource/validate.do").with(login()).param("type", c[0])
                            .param("json", "{\"address\":\"" + c[1] + "\",\"user\":\"postgres\",\"password\":\"p\"}"))
                    .andExpect(jsonPath("$.msg").value(c[2]));
        }
    }

    @Test
    void checkUpMarksEachSourceAndFailsOneWhoseDatabaseWasDropped() throws Exception {
        String db = database();
        String name = "pg-" + db;
        save(name, 2, "127.0.0.1:5432/" + db).andExpect(jsonPath("$.success").value(true));
        // Marks the row as failed first, so a status of 1 afterwards can only come from the
        // check-up run.
        jdbc.update("UPDATE tb_datasource SET f_status = 0, f_error = 'x' WHERE f_name = ?", name);

        // Builds a job execution context by hand from the scheduled JOB_DATASOURCE_CHECK job and
        // its trigger, so the job runs at once in the test thread instead of waiting for the
        // trigger.
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        JobDetail job = scheduler.getJobDetail(JobKey.jobKey("JOB_DATASOURCE_CHECK"));
        var trigger = (OperableTrigger) scheduler.getTrigger(TriggerKey.triggerKey("JOB_DATASOURCE_CHECK"));
        var context = new JobExecutionContextImpl(scheduler,
                new TriggerFiredBundle(job, trigger, null, false, new Date(), null, null, null), new DataSourceCheckUpJob());
        context.getJobInstance().execute(context);
        assertEquals(1, jdbc.queryForObject("SELECT f_status FROM tb_datasource WHERE f_name = ?", Integer.class, name));

        jdbc.execute("DROP DATABASE " + db + " WITH (FORCE)");
        // After the drop, the same context runs again and the row records status 0 together with
        // the server's error text.
        context.getJobInstance().execute(context);
        var row = jdbc.queryForMap("SELECT f_status, f_error FROM tb_datasource WHERE f_name = ?", name);
        assertEquals(0, row.get("f_status"));
        assertEquals("FATAL: database \"" + db + "\" does not exist", row.get("f_error"));
    }
}
