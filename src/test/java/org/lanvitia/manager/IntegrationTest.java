package org.lanvitia.manager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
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
}
