package org.lanvitia.manager;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.lanvitia.manager.auth.mvc.bean.UserInfo;
import org.lanvitia.stubs.StubLauncher;

/**
 * The full context on the test database, with the stand-in servers started in-process.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class IntegrationTest {

    static {
        try {
            StubLauncher.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected MockMvc mvc;

    /**
     * A logged-in user of the local login.
     */
    protected static RequestPostProcessor login() {
        return user(new UserInfo("user-1", "tester", "", AuthorityUtils.createAuthorityList("ROLE_admin")));
    }
}
