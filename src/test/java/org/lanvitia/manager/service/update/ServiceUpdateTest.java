package org.lanvitia.manager.service.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.northpool.service.client.Client;
import com.northpool.service.config.vector_service.VectorServiceBean;
import com.northpool.service.config.vector_service.VectorServiceShell;
import com.northpool.service.config.vector_service.storage.StorageInfoBean;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.lanvitia.manager.IntegrationTest;
import org.lanvitia.manager.base.orm.query.QuerySpecification;
import org.lanvitia.manager.config.MapServerClient;
import org.lanvitia.manager.service.task.mvc.dao.TbTaskGroupDao;
import org.lanvitia.manager.service.task.mvc.dto.TbCutTaskGroupEntity;
import org.lanvitia.manager.service.update.mvc.dao.TbVectorTimelineDao;
import org.lanvitia.manager.service.update.mvc.dto.TbVectorTimelineEntity;
import org.lanvitia.manager.service.vector.mvc.dao.TbVectorServiceDao;
import org.lanvitia.manager.service.vector.mvc.dto.TbVectorServiceEntity;

class ServiceUpdateTest extends IntegrationTest {

    static final String XML = "<Service><Layers><Layer Id=\"roads\"><WKTS>"
            + "<WKT>POLYGON((116 39,117 39,117 40,116 40,116 39))</WKT></WKTS></Layer></Layers></Service>";

    @Autowired
    MapServerClient msClient;
    @Autowired
    TbVectorServiceDao vectorServiceDao;
    @Autowired
    TbVectorTimelineDao timelineDao;
    @Autowired
    TbTaskGroupDao taskDao;

    @Test
    void updateFromXmlStartsATaskAndDeleteRollsItBack() throws Exception {
        String name = "map-" + UUID.randomUUID().toString().substring(0, 8);
        Client client = msClient.getClient();
        VectorServiceBean bean = new VectorServiceBean();
        bean.setId(name);
        bean.setStorageInfo(new StorageInfoBean("cache", 0, 8, true));
        client.getVectorServiceManager().register(new VectorServiceShell(client, bean));
        TbVectorServiceEntity service = new TbVectorServiceEntity();
        service.setId(UUID.randomUUID().toString());
        service.setName(name);
        service.setDataServiceIds(new String[0]);
        service.setLastTime("{\"d1\":1000}");
        vectorServiceDao.save(service);

        mvc.perform(post("/update/service/saveTask.do").with(login()).param("id", service.getId())
                        .param("type", "1").param("time", "2000").param("xml", XML))
                .andExpect(jsonPath("$.success").value(true));
        List<TbVectorTimelineEntity> nodes = timelineDao.findAll(new QuerySpecification<>("Q_serviceId_S_EQ=" + service.getId()));
        assertEquals(1, nodes.size());
        TbVectorTimelineEntity node = nodes.get(0);
        assertEquals(TbCutTaskGroupEntity.VECTOR_SERVICE_UPDATE, taskDao.findById(node.getTaskId()).get().getType());
        assertEquals(1000L, JSON.parseObject(node.getLastTime()).getLongValue("d1"));

        // an update not newer than the last one is refused
        mvc.perform(post("/update/service/saveTask.do").with(login()).param("id", service.getId())
                        .param("type", "1").param("time", "2000").param("xml", XML))
                .andExpect(jsonPath("$.success").value(false));

        mvc.perform(post("/update/service/delete.do").with(login()).param("id", node.getId()))
                .andExpect(jsonPath("$.success").value(true));
        assertFalse(timelineDao.findById(node.getId()).isPresent());
        assertNotNull(taskDao.findOne(new QuerySpecification<>("Q_serviceId_S_EQ=" + name
                + ";Q_type_N_EQ=" + TbCutTaskGroupEntity.VECTOR_SERVICE_CALLBACK)).orElse(null));
        assertEquals(1000L, JSON.parseObject(vectorServiceDao.findById(service.getId()).get().getLastTime()).getLongValue("d1"));
    }
}
