/*
 * Integration test of the layer-field query endpoints on a point data service built by
 * dataService. It covers distinct values, value classes split into equal ranges, and field values
 * cached between calls. It also checks refusal when a field has only one distinct value or too
 * many.
 */
package org.lanvitia.manager.service.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class DataQueryTest extends DataServiceSupport {

    /**
     * Appends the extra name/value pairs to the fixed ones, which include levels 0 to 10, and
     * calls /data/query/<job>.
     */
    private JSONObject query(String job, String id, String layer, String field, String... more) throws Exception {
        String[] params = {"serverName", id, "layer", layer, "field", field, "beginLevel", "0", "endLevel", "10"};
        String[] all = Arrays.copyOf(params, params.length + more.length);
        System.arraycopy(more, 0, all, params.length, more.length);
        return call("/data/query/" + job, all);
    }

    @Test
    void distinctLevelsAndCachedValuesOfALayerField() throws Exception {
        JSONObject data = dataService("POINT");
        String id = data.getString("id");
        String layer = data.getString("name");
        String table = data.getString("tableName");

        assertEquals("[\"f1\",\"f2\",\"f3\"]", query("getFieldDistinctByLayer.do", id, layer, "name").getJSONArray("data").toJSONString());
        assertEquals("[\"0\",\"1\"]", query("getFieldDistinctByLayer.do", id, layer, "kind").getJSONArray("data").toJSONString());

        // Three classes between min 10.5 and max 31.5 each have width (31.5-10.5)/3 = 7, giving
        // bounds 17.50 and 24.50. Inner bounds are printed with two decimals, while the ends keep
        // the raw min and max.
        JSONObject levels = query("getFieldLevelsByLayer.do", id, layer, "value", "num", "3").getJSONObject("data");
        assertEquals(10.5, levels.getDoubleValue("min"));
        assertEquals(31.5, levels.getDoubleValue("max"));
        assertEquals("{\"1\":\"10.5-17.50\",\"2\":\"17.50-24.50\",\"3\":\"24.50-31.5\"}", levels.getJSONObject("levels").toJSONString());

        assertEquals("[\"f1\",\"f2\",\"f3\"]", query("getFieldValueByLayer.do", id, layer, "name").getJSONArray("data").toJSONString());
        // Row f0 is inserted after the first value query, so the next query can show that the
        // cached list is returned.
        jdbc.update("INSERT INTO " + table + " (name, kind) VALUES (?, ?)", "f0", 1);
        // the values are kept for five minutes
        assertEquals("[\"f1\",\"f2\",\"f3\"]", query("getFieldValueByLayer.do", id, layer, "name").getJSONArray("data").toJSONString());

        // one distinct value, or more than 299, cannot be classified
        jdbc.update("UPDATE " + table + " SET kind = ?", 7);
        // With every kind set to 7, the field has a single distinct value.
        refused(query("getFieldDistinctByLayer.do", id, layer, "kind"), "只有一个唯一值");
        // Adding 300 distinct names on top of f0 to f3 pushes the count of distinct names past the
        // limit.
        jdbc.update("INSERT INTO " + table + " (name) SELECT 'n' || g FROM generate_series(1, ?) g", 300);
        refused(query("getFieldDistinctByLayer.do", id, layer, "name"), "大于300");
    }
}
