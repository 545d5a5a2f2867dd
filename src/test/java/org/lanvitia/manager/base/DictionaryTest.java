/*
 * Reads /dictionary.do without logging in and checks values drawn from the settings: project path,
 * login mode, map server URL, a geometry alias, vector source type names and the three service
 * ability types.
 */
package org.lanvitia.manager.base;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.lanvitia.manager.IntegrationTest;

class DictionaryTest extends IntegrationTest {

    @Test
    void dictionaryIsBuiltFromTheSettings() throws Exception {
        mvc.perform(get("/dictionary.do"))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.projectName").value("/manager"))
                .andExpect(jsonPath("$.data.login").value("local"))
                .andExpect(jsonPath("$.data.MapServerUrl").value("http://127.0.0.1:8090/mapserver"))
                .andExpect(jsonPath("$.data.GeomTypeAlias.POLYGON").value("面要素"))
                .andExpect(jsonPath("$.data.Datasource.vector.2").value("PostgreSQL"))
                .andExpect(jsonPath("$.data.serviceAbilityType.length()").value(3));
    }
}
