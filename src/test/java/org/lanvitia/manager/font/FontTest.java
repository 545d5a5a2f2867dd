/*
 * Drives the font endpoints through MockMvc and checks the database and the map engine's font
 * manager side by side. One test creates a family, uploads a TrueType file and a zip with one .pbf
 * entry, and lists them. It then renames the family, deletes one font and finally the family,
 * asserting after each step that the engine's lookup by family name, style, weight and file type
 * follows. Along the way it checks that a second user can neither rename nor delete the family.
 * The other test expects a .woff upload to be refused and nothing to be stored.
 */
package org.lanvitia.manager.font;

import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.northpool.service.config.Constants.FONT_FILE_TYPE;
import com.northpool.service.config.Constants.FONT_STYLE;
import com.northpool.service.config.Constants.FONT_WEIGHT;
import com.northpool.service.config.font.IFontService;
import com.northpool.service.manager.font.IFontManager;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.security.core.authority.AuthorityUtils;
import org.lanvitia.manager.IntegrationTest;
import org.lanvitia.manager.auth.mvc.bean.UserInfo;
import org.lanvitia.manager.config.MapServerClient;

class FontTest extends IntegrationTest {

    /** A TrueType offset table with no tables: the sfnt version 1.0 and zero counts. */
    static final byte[] TTF = {0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Autowired
    MapServerClient msClient;

    @Test
    void familyWithUploadedFontsIsRenamedAndDeletedInTheEngine() throws Exception {
        IFontManager engine = msClient.getClient().getFontManager();
        // A random suffix keeps the family name unique per run, which the by-name id lookup below
        // relies on.
        String name = "fam-" + UUID.randomUUID();
        mvc.perform(post("/font/family/save.do").with(login()).param("name", name).param("isDefault", "0"))
                .andExpect(jsonPath("$.success").value(true));
        String familyId = jdbc.queryForObject("SELECT f_id FROM tb_font_family WHERE f_name = ?", String.class, name);

        // Only the weight varies between uploads, since upload always sends style normal, so the
        // bold TrueType font and the normal pbf font get distinct engine keys.
        upload(familyId, "bold", new MockMultipartFile("fontFile", "sans.ttf", null, TTF))
                .andExpect(jsonPath("$.success").value(true));
        upload(familyId, "normal", new MockMultipartFile("fontFile", "sans.zip", null, pbfZip()))
                .andExpect(jsonPath("$.success").value(true));
        // The engine holds the uploaded bytes unchanged under the family name with style normal,
        // weight bold and type ttf, while the zip's entry is registered as type pbf.
        assertArrayEquals(TTF, engine.get(name, FONT_STYLE.normal, FONT_WEIGHT.bold, FONT_FILE_TYPE.ttf).getBean().getContent());
        assertNotNull(engine.get(name, FONT_STYLE.normal, FONT_WEIGHT.normal, FONT_FILE_TYPE.pbf));

        // The keyword matches only the font uploaded from sans.zip, and the listing is expected to
        // leave out font content.
        mvc.perform(post("/font/list.do").with(login()).param("familyId", familyId).param("keyword", "zip"))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].type").value("pbf"))
                .andExpect(jsonPath("$.data[0].content").doesNotExist());
        // The JSONPath filter yields a list of lengths, one per matching family, so hasItem(2)
        // checks that the family holds both uploaded fonts.
        mvc.perform(post("/font/family/list.do").with(login()).param("rows", "100"))
                .andExpect(jsonPath("$.data.content[?(@.id == '" + familyId + "')].fonts.length()").value(hasItem(2)));

        String renamed = name + "-2";
        mvc.perform(post("/font/family/save.do").with(login()).param("id", familyId).param("name", renamed))
                .andExpect(jsonPath("$.success").value(true));
        // Renaming re-keys the engine's fonts: nothing remains under the old name, and the
        // TrueType bytes are found under the new one.
        assertNull(engine.get(name, FONT_STYLE.normal, FONT_WEIGHT.bold, FONT_FILE_TYPE.ttf));
        IFontService ttf = engine.get(renamed, FONT_STYLE.normal, FONT_WEIGHT.bold, FONT_FILE_TYPE.ttf);
        assertArrayEquals(TTF, ttf.getBean().getContent());

        String ttfId = jdbc.queryForObject("SELECT f_id FROM tb_font WHERE f_family_id = ? AND f_type = 'ttf'", String.class, familyId);
        mvc.perform(post("/font/delete.do").with(login()).param("ids", ttfId)).andExpect(jsonPath("$.success").value(true));
        // Deleting the TrueType row removes its engine entry, while the pbf font stays until the
        // family itself is deleted.
        assertNull(engine.get(renamed, FONT_STYLE.normal, FONT_WEIGHT.bold, FONT_FILE_TYPE.ttf));

        // only the owner saves or deletes a family
        UserInfo other = new UserInfo("user-2", "other", "", AuthorityUtils.createAuthorityList("ROLE_admin"));
        // The other user holds an admin role yet is refused, so the check is on the family's owner
        // rather than the role. Afterwards the stored name and the engine fonts must be unchanged.
        mvc.perform(post("/font/family/save.do").with(user(other)).param("id", familyId).param("name", name + "-3"))
                .andExpect(jsonPath("$.msg").value("没有权限"));
        assertEquals(renamed, jdbc.queryForObject("SELECT f_name FROM tb_font_family WHERE f_id = ?", String.class, familyId));
        mvc.perform(post("/font/family/delete.do").with(user(other)).param("id", familyId))
                .andExpect(jsonPath("$.msg").value("没有权限"));
        assertNotNull(engine.get(renamed, FONT_STYLE.normal, FONT_WEIGHT.normal, FONT_FILE_TYPE.pbf));
        // Deleting the family as its owner also removes its remaining pbf font from the engine.
        mvc.perform(post("/font/family/delete.do").with(login()).param("id", familyId))
                .andExpect(jsonPath("$.success").value(true));
        assertNull(engine.get(renamed, FONT_STYLE.normal, FONT_WEIGHT.normal, FONT_FILE_TYPE.pbf));
    }

    @Test
    void unsupportedFontFileIsRefused() throws Exception {
        String name = "fam-" + UUID.randomUUID();
        // The family is saved without isDefault and the response is not asserted; only the id
        // lookup after it is needed.
        mvc.perform(post("/font/family/save.do").with(login()).param("name", name));
        String familyId = jdbc.queryForObject("SELECT f_id FROM tb_font_family WHERE f_name = ?", String.class, name);
        // The bytes are the TrueType header, but the .woff name alone is refused, and the empty
        // listing below shows nothing was stored.
        upload(familyId, "normal", new MockMultipartFile("fontFile", "sans.woff", null, TTF))
                .andExpect(jsonPath("$.success").value(false));
        mvc.perform(post("/font/list.do").with(login()).param("familyId", familyId))
                .andExpect(jsonPath("$.data.length()").value(0));
    }

    /**
     * Posts one multipart upload to the family as the logged-in user, always with style normal and
     * the given weight.
     */
    private org.springframework.test.web.servlet.ResultActions upload(String familyId, String weight, MockMultipartFile file)
            throws Exception {
        return mvc.perform(multipart("/font/upload.do").file(file).with(login()).param("familyId", familyId)
                .param("fontStyle", "normal").param("fontWeight", weight));
    }

    /**
     * Builds an in-memory zip with a single .pbf entry. Try-with-resources closes the stream,
     * which writes the zip's central directory, so the bytes are read only after the block.
     */
    private static byte[] pbfZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("0-255.pbf"));
            zip.write(new byte[] {0x0a, 0x00});
        }
        return bytes.toByteArray();
    }
}
