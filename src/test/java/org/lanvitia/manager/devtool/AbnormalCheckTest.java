/*
 * Integration test that passes typical start-up failures to AbnormalCheckFactory.check and
 * searches the captured standard output for its diagnoses. A Mongo time-out must produce a
 * credentials message for each of two Mongo stores. A ZooKeeper connection loss must produce a
 * connection-failure hint.
 */
package org.lanvitia.manager.devtool;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.MongoTimeoutException;

import org.apache.zookeeper.KeeperException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.lanvitia.manager.IntegrationTest;
import org.lanvitia.manager.devtool.abnormalcheck.AbnormalCheckFactory;

@ExtendWith(OutputCaptureExtension.class)
class AbnormalCheckTest extends IntegrationTest {

    @Test
    void startFailuresAreDiagnosedByTheRegisteredChecks(CapturedOutput output) {
        // both Mongo stores answer on their port, so a time-out is put down to the user or password
        AbnormalCheckFactory.check(new MongoTimeoutException("timed out"));
        assertTrue(output.getOut().contains("Mongo 业务库用户无权限或密码错误"));
        assertTrue(output.getOut().contains("Mongo 缓存库用户无权限或密码错误"));
        // Captured output accumulates over the whole test, so this message is searched for in text
        // that still holds the two Mongo messages.
        AbnormalCheckFactory.check(new KeeperException.ConnectionLossException());
        assertTrue(output.getOut().contains("zookeeper 连接失败,请排查:"));
    }
}
