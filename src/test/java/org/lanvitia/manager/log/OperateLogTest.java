/*
 * Integration tests for operate-log queries. Rows are saved directly through OperateLogRepository
 * with chosen name, detail, ip, optype, status and start time. One test pages them through
 * /operate/list.do with keyword, source, operate-type and time filters. The other runs Q_ filter
 * strings through QuerySpecification and compares the matched names, sorted by name. Each test
 * tags its rows with a random key so that rows from other runs never match.
 */
package org.lanvitia.manager.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.lanvitia.manager.IntegrationTest;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.log.mvc.dao.OperateLogRepository;
import org.lanvitia.manager.log.mvc.dto.OperateLog;

class OperateLogTest extends IntegrationTest {

    @Autowired
    OperateLogRepository repository;

    /**
     * Saves one log with user id "-1". The time is in epoch milliseconds, so 1_000_000L is 1000
     * seconds after the epoch.
     */
    private OperateLog save(String name, String detail, String ip, int optype, int status, long time) {
        OperateLog log = new OperateLog();
        log.setName(name);
        log.setDetail(detail);
        log.setIp(ip);
        log.setOptype(optype);
        log.setStatus(status);
        log.setUserId("-1");
        log.setStartTime(new Date(time));
        return repository.save(log);
    }

    @Test
    void listPagesTheSuccessfulRowsByKeywordSourceAndTime() throws Exception {
        String key = UUID.randomUUID().toString().substring(0, 8);
        // The key appears in the detail of a, c and d and in the ip of b. Row c has status 500 and
        // row d has optype 21; the list is expected to drop both, leaving a and b.
        save("a", "created " + key, "10.0.0.1", 11, 200, 1_000_000L);
        save("b", "deleted", "10.0.0." + key, 13, 200, 2_000_000L);
        save("c", "failed " + key, "10.0.0.3", 11, 500, 3_000_000L);
        save("d", "other " + key, "10.0.0.4", 21, 200, 4_000_000L);

        // Start and end times are milliseconds spanning all four rows. Row b has the newest start
        // time and is expected first, and its user id -1 is shown as the unknown-user label.
        mvc.perform(post("/operate/list.do").with(user("tester"))
                        .param("keyword", key).param("sourceType", "1")
                        .param("startTime", "0").param("endTime", "5000000"))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.totalElements").value(2))
                .andExpect(jsonPath("$.data.content[0].name").value("b"))
                .andExpect(jsonPath("$.data.content[0].username").value("未知用户"))
                .andExpect(jsonPath("$.data.content[1].name").value("a"));

        // Of a and b, only b, with optype 13, is expected to match source type 1 with operate type
        // 3.
        mvc.perform(post("/operate/list.do").with(user("tester"))
                        .param("keyword", key).param("sourceType", "1").param("operateType", "3"))
                .andExpect(jsonPath("$.data.totalElements").value(1));
    }

    @Test
    void filterGrammarGroupsJoinsAndSkipsEmptySegments() {
        String key = "g" + UUID.randomUUID().toString().substring(0, 8);
        save(key + "-1", "x", "1.1.1.1", 11, 200, 100L);
        save(key + "-2", "y", "1.1.1.2", 12, 200, 200L);
        save(key + "-3", "x", null, 13, 404, 300L);

        // The doubled semicolon is an empty segment that must be skipped, and detail x keeps -1
        // and -3.
        assertEquals(List.of(key + "-1", key + "-3"), names("Q_name_S_LFK=" + key + ";;Q_detail_S_EQ=x;"));
        // group of ORs joined by and with a number range
        assertEquals(List.of(key + "-2"), names("(QOR_detail_S_EQ=y;QOR_ip_S_EQ=1.1.1.2;) and Q_name_S_LK=" + key + ";Q_optype_N_IN=11,12;"));
        // or between groups, dates as milliseconds with BTW
        assertEquals(List.of(key + "-1", key + "-3"),
                names("Q_name_S_LFK=" + key + ";Q_startTime_D_BTW=50&&150; or Q_name_S_LFK=" + key + ";Q_status_N_GT=300;"));
        // Row -3 is the only one saved with a null ip.
        assertEquals(List.of(key + "-3"), names("Q_name_S_LFK=" + key + ";Q_ip_NULL=NULL"));
        // GT and LT are strict, so times 100 and 300 are excluded, leaving -2 at 200.
        assertEquals(List.of(key + "-2"), names("Q_name_S_LFK=" + key + ";Q_startTime_D_GT=100;Q_startTime_D_LT=300"));
    }

    /**
     * Sorting by name makes the order of the returned list deterministic for the equality checks.
     */
    private List<String> names(String filter) {
        return repository.findAll(new QuerySpecification<>(filter), Sort.by("name"))
                .stream().map(OperateLog::getName).collect(Collectors.toList());
    }
}
