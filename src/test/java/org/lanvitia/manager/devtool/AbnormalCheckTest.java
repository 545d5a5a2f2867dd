package org.lanvitia.manager.devtool;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.mongodb.MongoTimeoutException;

import org.apache.zookeeper.KeeperException;
import org.junit.jupiter.api.Test;
import org.lanvitia.manager.IntegrationTest;
import org.lanvitia.manager.devtool.abnormalcheck.AbnormalCheckFactory;

class AbnormalCheckTest extends IntegrationTest {

    @Test
    void startFailuresAreDiagnosedByTheRegisteredChecks() {
        assertDoesNotThrow(() -> AbnormalCheckFactory.check(new MongoTimeoutException("timed out")));
        assertDoesNotThrow(() -> AbnormalCheckFactory.check(new KeeperException.ConnectionLossException()));
    }
}
