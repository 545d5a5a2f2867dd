package org.lanvitia.manager.style;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasKey;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.lanvitia.manager.IntegrationTest;

class StyleTemplateTest extends IntegrationTest {

    @Test
    void shippedTemplateIsListedWithoutItsContent() throws Exception {
        mvc.perform(post("/styletemplate/list.do").with(login()).param("keyWord", "测试"))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.content[*].id", hasItem("test_template")))
                .andExpect(jsonPath("$.data.content[0].name").value("测试模板"))
                .andExpect(jsonPath("$.data.content[0]", not(hasKey("stylecontent"))));
    }
}
