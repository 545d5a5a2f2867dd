/*
 * Tests the style template endpoints. The keyword list finds the shipped template basic and leaves
 * its style content out of the listing. getbyid answers with a gzip-compressed body for both a
 * known and an unknown id. The test therefore uncompresses each body and checks either the
 * template's name and level 5 fill colour, or the message for a missing template.
 */
package org.lanvitia.manager.style;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasKey;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.lanvitia.manager.IntegrationTest;
import org.lanvitia.manager.base.utils.GzipUtils;

class StyleTemplateTest extends IntegrationTest {

    @Test
    void shippedTemplateIsListedWithoutItsContent() throws Exception {
        // The keyword matches the shipped template's name, and each entry in the listing must lack
        // the stylecontent key.
        mvc.perform(post("/styletemplate/list.do").with(login()).param("keyWord", "基础"))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.content[*].id", hasItem("basic")))
                .andExpect(jsonPath("$.data.content[0].name").value("基础模板"))
                .andExpect(jsonPath("$.data.content[0]", not(hasKey("stylecontent"))));
    }

    @Test
    void templateByIdComesGzippedWithItsContent() throws Exception {
        for (String id : new String[]{"basic", "none"}) {
            // The body is read as raw bytes because it is gzip data, not text.
            byte[] gzip = mvc.perform(post("/styletemplate/getbyid.do").with(login()).param("id", id))
                    .andReturn().getResponse().getContentAsByteArray();
            JSONObject body = JSON.parseObject(GzipUtils.uncompressed(gzip));
            // The unknown id none comes back gzipped as well, with the message for a missing
            // template.
            if ("none".equals(id)) {
                assertEquals("样式模板不存在", body.getString("msg"));
            } else {
                assertEquals("基础模板", body.getJSONObject("data").getString("name"));
                // stylecontent is a JSON string. Its styles object is keyed by level, and the
                // first style of the first level 5 rule must have the fill colour #3399ff.
                assertEquals("#3399ff", JSON.parseObject(body.getJSONObject("data").getString("stylecontent"))
                        .getJSONObject("styles").getJSONArray("5").getJSONObject(0).getJSONArray("style").getJSONObject(0).getString("fillColor"));
            }
        }
    }
}
