/*
 * Tests the auto update plan kept for each service id. A plan saved with status 1 schedules a
 * Quartz job named after the service id. A cron that Quartz cannot read is refused and leaves the
 * plan and its job as they were. Status 0, sent through the service endpoint, removes the job but
 * keeps the single plan row, which getAutoPlan then returns with the new values.
 */
package org.lanvitia.manager.service.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.lanvitia.manager.IntegrationTest;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.service.update.mvc.dao.TbUpdatePlanDao;
import org.lanvitia.manager.service.update.mvc.job.QuartzManager;

class UpdatePlanTest extends IntegrationTest {

    @Autowired
    TbUpdatePlanDao planDao;

    @Test
    void oneAutoPlanPerServiceWhoseStatusAddsOrRemovesItsJob() throws Exception {
        // A random id that is not backed by any registered service, which the plan endpoints
        // accept as it is.
        String serviceId = "svc-" + UUID.randomUUID();
        mvc.perform(post("/update/data/autoTask.do").with(login()).param("serviceId", serviceId)
                        .param("status", "1").param("resType", "1").param("cronTrigger", "0 0 4 * * ?"))
                .andExpect(jsonPath("$.success").value(true));
        assertTrue(QuartzManager.isJobExists(serviceId));
        // The plan's id is kept so that the later getAutoPlan can show the same row was updated
        // rather than a new one added.
        String id = planDao.findAutoByServiceId(serviceId).getId();

        // a cron that Quartz cannot read is refused: the plan and its running job stay as they were
        mvc.perform(post("/update/data/autoTask.do").with(login()).param("serviceId", serviceId)
                        .param("status", "1").param("resType", "1").param("cronTrigger", "every day"))
                .andExpect(jsonPath("$.success").value(false));
        assertEquals("0 0 4 * * ?", planDao.findAutoByServiceId(serviceId).getCronTrigger());
        assertTrue(QuartzManager.isJobExists(serviceId));

        // The service endpoint works on the same plan as the data endpoint, since one row for the
        // id remains afterwards.
        mvc.perform(post("/update/service/autoTask.do").with(login()).param("serviceId", serviceId)
                        .param("status", "0").param("resType", "1").param("cronTrigger", "0 0 5 * * ?"))
                .andExpect(jsonPath("$.success").value(true));
        assertFalse(QuartzManager.isJobExists(serviceId));
        assertEquals(1, planDao.count(new QuerySpecification<>("Q_serviceId_S_EQ=" + serviceId)));

        mvc.perform(post("/update/data/getAutoPlan.do").with(login()).param("serviceId", serviceId))
                .andExpect(jsonPath("$.data.id").value(id))
                .andExpect(jsonPath("$.data.status").value(0))
                .andExpect(jsonPath("$.data.cronTrigger").value("0 0 5 * * ?"));

        // An empty serviceId is refused rather than matched to a plan.
        mvc.perform(post("/update/data/getAutoPlan.do").with(login()).param("serviceId", ""))
                .andExpect(jsonPath("$.success").value(false));
    }
}
