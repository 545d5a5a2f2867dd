/*
 * Integration tests for the texture and texture-group endpoints. Each test posts requests through
 * MockMvc as the user held in as, then checks the result in three places: the JSON answer, the
 * tb_texture and tb_texture_group rows read with the inherited jdbc, and the map engine's texture
 * manager. Each test creates its own uniquely named groups through group(), so tests share no rows
 * and keyword searches find only their own group. add() sends a whole batch in one request, and
 * gzip() unpacks the compressed list answers before parsing them.
 */
package org.lanvitia.manager.texture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.northpool.service.config.texture.TextureBean;
import com.northpool.service.manager.texture.ITextureManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.lanvitia.manager.IntegrationTest;
import org.lanvitia.manager.auth.mvc.bean.UserInfo;
import org.lanvitia.manager.config.MapServerClient;

class TextureTest extends IntegrationTest {

    /**
     * The smallest valid SVG as a base64 data URI; it holds no embedded image, so uploads of it
     * are accepted.
     */
    static final String SVG = "data:image/svg+xml;base64,"
            + Base64.getEncoder().encodeToString("<svg xmlns='http://www.w3.org/2000/svg'/>".getBytes(StandardCharsets.UTF_8));

    /**
     * Gives the engine's texture manager, so tests can check that database changes also reach the
     * engine.
     */
    @Autowired
    MapServerClient msClient;

    @Test
    void texturesAreAddedInOrderAndRegisteredWithTheirSize() throws Exception {
        ITextureManager engine = msClient.getClient().getTextureManager();
        String group = group();
        // The upload fields are parallel lists: names and types are split on "@#", contents on
        // "-,-". Position 0 is a PNG named a and position 1 an SVG named b.
        add(group, "a@#b", png() + "-,-" + SVG, "png@#svg").andExpect(jsonPath("$.success").value(true));
        String a = id(group, "a"), b = id(group, "b");
        // f_index follows the position in the request, so a gets 0 and b gets 1.
        assertEquals(Long.valueOf(0), jdbc.queryForObject("SELECT f_index FROM tb_texture WHERE f_id = ?", Long.class, a));
        assertEquals(Long.valueOf(1), jdbc.queryForObject("SELECT f_index FROM tb_texture WHERE f_id = ?", Long.class, b));
        TextureBean bean = engine.get(a).getBean();
        assertEquals("a", bean.getName());
        // png() draws a 3x2 image, so the size registered with the engine must be width 3 and
        // height 2.
        assertEquals(3, bean.getWidth());
        assertEquals(2, bean.getHeight());
        assertNotNull(engine.get(b));

        assertEquals(2, gzip(post("/texture/getTextures.do").param("groupId", group)).getJSONArray("data").size());
        // The content returned by id is the same data URI that was uploaded.
        assertEquals(png(), gzip(post("/texture/getTexturesByIds.do").param("ids", a)).getJSONArray("data")
                .getJSONObject(0).getString("content"));
        // checkExists answers with only the ids it cannot find, so a real id plus "gone" yields
        // just "gone".
        assertEquals(Collections.singletonList("gone"),
                gzip(post("/texture/checkExists.do").param("ids", a + ",gone")).getJSONArray("data"));

        // a name already in the group, and an SVG that embeds an image, are refused
        add(group, "c@#a", SVG + "-,-" + SVG, "svg@#svg").andExpect(jsonPath("$.msg").value("图片\"a\"已存在"));
        String image = "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(
                "<svg><image href='x.png'/></svg>".getBytes(StandardCharsets.UTF_8));
        // The SVG contains an image element, so it is refused even though its name is new.
        add(group, "c", image, "svg").andExpect(jsonPath("$.msg").value("图片名称为：'c'的svg图片不符合要求，不可上传！"));
        // No texture named c exists afterwards, so neither refused add stored part of its batch.
        assertEquals(0, gzip(post("/texture/getTextures.do").param("groupId", group).param("name", "c"))
                .getJSONArray("data").size());
    }

    @Test
    void texturesAreRenamedMovedSyncedAndDeleted() throws Exception {
        ITextureManager engine = msClient.getClient().getTextureManager();
        String from = group(), to = group();
        // b is placed in both groups so that a later move of b into to clashes on the name.
        add(from, "a@#b", SVG + "-,-" + SVG, "svg@#svg");
        add(to, "b", SVG, "svg");
        String a = id(from, "a"), b = id(from, "b");

        perform(post("/texture/rename.do").param("id", a).param("name", "a2")).andExpect(jsonPath("$.success").value(true));
        assertEquals("a2", engine.get(a).getBean().getName());

        // One clashing name refuses the whole move. The success check on the next request then
        // shows that a alone can still go.
        perform(post("/texture/move.do").param("ids", a + "," + b).param("groupId", to))
                .andExpect(jsonPath("$.msg").value("该分组下已存在名为\"b\"的图片!"));
        perform(post("/texture/move.do").param("ids", a).param("groupId", to)).andExpect(jsonPath("$.success").value(true));
        assertEquals(to, jdbc.queryForObject("SELECT f_group_id FROM tb_texture WHERE f_id = ?", String.class, a));

        // sync2zk runs after clearDirty, and the engine must still report the name a2 that the
        // rename gave it.
        engine.clearDirty(a);
        perform(post("/texture/sync2zk.do").param("ids", a)).andExpect(jsonPath("$.success").value(true));
        assertEquals("a2", engine.get(a).getBean().getName());

        perform(post("/texture/delete.do").param("ids", a)).andExpect(jsonPath("$.success").value(true));
        // Delete clears both the engine entry and the table row.
        assertNull(engine.get(a));
        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM tb_texture WHERE f_id = ?", Integer.class, a));
    }

    @Test
    void groupsShowAtMostTwelveTexturesAndAreDeletedWithThem() throws Exception {
        String group = group();
        // Builds 13 textures, t0 to t12: the seed plus 12 more from the loop. This is one more
        // than the group listing shows.
        StringBuilder names = new StringBuilder("t0"), contents = new StringBuilder(SVG), types = new StringBuilder("svg");
        for (int i = 1; i < 13; i++) {
            names.append("@#t").append(i);
            contents.append("-,-").append(SVG);
            types.append("@#svg");
        }
        add(group, names.toString(), contents.toString(), types.toString()).andExpect(jsonPath("$.success").value(true));
        // The group name holds a UUID, so using it as the keyword makes this group the first and
        // only hit.
        String keyWord = jdbc.queryForObject("SELECT f_name FROM tb_texture_group WHERE f_id = ?", String.class, group);

        JSONObject page = gzip(post("/texture/group/getGroupsWithTextures.do").param("keyWord", keyWord)).getJSONObject("data");
        // 13 textures are stored but only 12 are listed with the group.
        assertEquals(12, page.getJSONArray("content").getJSONObject(0).getJSONArray("textures").size());
        page = gzip(post("/texture/group/getGroups.do").param("keyWord", keyWord)).getJSONObject("data");
        assertEquals(group, page.getJSONArray("content").getJSONObject(0).getString("id"));
        // The plain group listing leaves out the textures key entirely.
        assertFalse(page.getJSONArray("content").getJSONObject(0).containsKey("textures"));

        // another user neither sees, saves nor deletes it; its owner renames it
        as = user(new UserInfo("user-2", "other", "", AuthorityUtils.createAuthorityList("ROLE_admin")));
        assertTrue(gzip(post("/texture/group/getGroups.do").param("keyWord", keyWord)).getJSONObject("data")
                .getJSONArray("content").isEmpty());
        // Carrying the id makes save an update, renaming the group to keyWord-2.
        String json = "{\"id\":\"" + group + "\",\"name\":\"" + keyWord + "-2\",\"iconType\":1}";
        perform(post("/texture/group/save.do").param("json", json)).andExpect(jsonPath("$.msg").value("没有权限"));
        perform(post("/texture/group/delete.do").param("id", group)).andExpect(jsonPath("$.msg").value("没有权限"));
        as = login();
        perform(post("/texture/group/save.do").param("json", json)).andExpect(jsonPath("$.success").value(true));

        // Deleting the group also deletes its textures. The renamed group no longer turns up under
        // its new name.
        perform(post("/texture/group/delete.do").param("id", group)).andExpect(jsonPath("$.success").value(true));
        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM tb_texture WHERE f_group_id = ?", Integer.class, group));
        assertTrue(gzip(post("/texture/group/getGroups.do").param("keyWord", keyWord + "-2")).getJSONObject("data")
                .getJSONArray("content").isEmpty());
    }

    private String group() throws Exception {
        // The UUID keeps names unique, so the lookup below finds exactly one row; queryForObject
        // throws on none or several.
        String name = "g-" + UUID.randomUUID();
        perform(post("/texture/group/save.do").param("json", "{\"name\":\"" + name + "\",\"iconType\":1}"))
                .andExpect(jsonPath("$.success").value(true));
        return jdbc.queryForObject("SELECT f_id FROM tb_texture_group WHERE f_name = ?", String.class, name);
    }

    private ResultActions add(String group, String names, String contents, String types) throws Exception {
        return perform(post("/texture/add.do").param("groupId", group).param("name", names).param("content", contents)
                .param("iconType", types));
    }

    /**
     * Throws if the name is missing from the group, so a failed add shows up here.
     */
    private String id(String group, String name) {
        return jdbc.queryForObject("SELECT f_id FROM tb_texture WHERE f_group_id = ? AND f_name = ?", String.class, group, name);
    }

    /** The user the requests are made as. */
    private RequestPostProcessor as = login();

    /**
     * Every request carries the current as, so reassigning the field switches the user for all
     * later calls.
     */
    private ResultActions perform(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request.with(as));
    }

    /** The gzip JSON answer of the request. */
    private JSONObject gzip(MockHttpServletRequestBuilder request) throws Exception {
        // List endpoints answer with a gzip body, so it is decompressed and read as UTF-8 before
        // parsing.
        byte[] body = perform(request).andReturn().getResponse().getContentAsByteArray();
        return JSON.parseObject(new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A 3x2 PNG as a data URI. */
    private static String png() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank ARGB image, just enough to give a known width and height.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", bytes);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
