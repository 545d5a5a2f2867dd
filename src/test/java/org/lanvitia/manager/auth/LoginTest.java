/*
 * Drives the local login endpoints through MockMvc with explicit sessions. Registration stores a
 * password the configured PasswordEncoder matches and refuses empty or taken names, and the
 * captcha image leaves its text in the session. Login needs both the session captcha and the
 * password. The session then carries the login to protected endpoints until logout, and a visitor
 * coming from the customol page is let in without any user.
 */
package org.lanvitia.manager.auth;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.google.code.kaptcha.Constants;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.lanvitia.manager.IntegrationTest;
import org.lanvitia.manager.auth.mvc.dao.TbUserDao;
import org.lanvitia.manager.auth.mvc.dto.TbUserEntity;
import org.lanvitia.manager.base.orm.query.QuerySpecification;

class LoginTest extends IntegrationTest {

    @Autowired
    TbUserDao userDao;

    @Autowired
    PasswordEncoder passwordEncoder;

    @Test
    void registerStoresBcryptUserAndRefusesEmptyOrTakenName() throws Exception {
        String name = "user-" + UUID.randomUUID();
        mvc.perform(post("/auth/register.do").param("username", name).param("password", "secret"))
                .andExpect(jsonPath("$.success").value(true));
        // The user is found through the query-string style filter Q_username_S_EQ, and the stored
        // password is checked through the encoder rather than compared as text, since encoded
        // output need not equal the raw password.
        TbUserEntity user = userDao.findOne(new QuerySpecification<>("Q_username_S_EQ=" + name)).get();
        assertTrue(passwordEncoder.matches("secret", user.getPassword()));

        // The same name with another password must fail, and so must an empty name.
        mvc.perform(post("/auth/register.do").param("username", name).param("password", "other"))
                .andExpect(jsonPath("$.success").value(false));
        mvc.perform(post("/auth/register.do").param("username", "").param("password", "x"))
                .andExpect(jsonPath("$.success").value(false));
    }

    @Test
    void captchaIsAJpegKeptInTheSession() throws Exception {
        MockHttpSession session = new MockHttpSession();
        mvc.perform(get("/auth/captcha.jpeg").session(session))
                .andExpect(status().isOk())
                .andExpect(content().contentType("image/jpeg"))
                .andExpect(result -> assertTrue(result.getResponse().getContentAsByteArray().length > 100));
        assertNotNull(session.getAttribute(Constants.KAPTCHA_SESSION_KEY));
    }

    @Test
    void loginNeedsTheCaptchaAndThePasswordThenReturnsTheUser() throws Exception {
        String name = "login-" + UUID.randomUUID();
        mvc.perform(post("/auth/register.do").param("username", name).param("password", "pw1"));

        MockHttpSession session = new MockHttpSession();
        // The session holds abcd in lower case while the requests send ABCD, so the later tries
        // rely on the captcha check ignoring case; zzzz fails even though the password is right.
        session.setAttribute(Constants.KAPTCHA_SESSION_KEY, "abcd");
        mvc.perform(post("/auth/login.do").session(session).param("username", name).param("password", "pw1").param("captcha", "zzzz"))
                .andExpect(jsonPath("$.success").value(false));

        // The captcha is set again before each attempt, so every try starts from a known code
        // whether or not the previous login consumed it.
        session.setAttribute(Constants.KAPTCHA_SESSION_KEY, "abcd");
        mvc.perform(post("/auth/login.do").session(session).param("username", name).param("password", "wrong").param("captcha", "ABCD"))
                .andExpect(jsonPath("$.success").value(false));

        session.setAttribute(Constants.KAPTCHA_SESSION_KEY, "abcd");
        mvc.perform(post("/auth/login.do").session(session).param("username", name).param("password", "pw1").param("captcha", "ABCD"))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data.username").value(name));

        // the session now holds the login: a protected endpoint answers, and logout ends it
        mvc.perform(post("/operate/list.do").session(session)).andExpect(jsonPath("$.success").value(true));
        mvc.perform(post("/auth/logout.do").session(session)).andExpect(jsonPath("$.success").value(true));
        // After logout the session no longer authenticates, so the protected endpoint answers 403
        // rather than a JSON failure.
        mvc.perform(post("/operate/list.do").session(session)).andExpect(status().isForbidden());
    }

    @Test
    void checkLoginRefusesWithoutUserAndLetsTheCustomolVisitorIn() throws Exception {
        // A request with no session carries no user, so checkLogin must refuse it.
        mvc.perform(get("/app/login/checkLogin.do"))
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.success").value(false));

        MockHttpSession session = new MockHttpSession();
        // The Referer pointing at the customol index page is what marks the visitor; after this
        // call the same session passes checkLogin and a protected endpoint without any login.
        mvc.perform(get("/customol/app/login/checkLogin.do").session(session)
                        .header("Referer", "http://127.0.0.1/manager/customol/index.html"))
                .andExpect(status().isOk());
        mvc.perform(get("/app/login/checkLogin.do").session(session)).andExpect(status().isOk());
        mvc.perform(post("/operate/list.do").session(session)).andExpect(jsonPath("$.success").value(true));
    }
}
