package com.ixlalix.operations;

import com.ixlalix.operations.sync.thrift.SyncRequestCommandTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoggingManagerTest {

    @Test
    public void monitoringMessageReachesTheErrorStoreAndTheNextSyncAConsoleMessageDoesNot() throws Exception {
        try (SyncCapture cloud = new SyncCapture()) {
            TestApp.start(cloud.host());
            TestApp.selectUser("anna");
            assertEquals("ok null", TestApp.call("LoggingManager", 2, "writeLogMessage", "{\"otherKey\":\"console\",\"logTarget\":99}"));
            assertEquals("ok null", TestApp.call("LoggingManager", 2, "writeLogMessage",
                    "{\"otherKey\":\"scan\",\"additional\":\"details\",\"errorSeverity\":4,\"monitoringOperation\":5,\"logTarget\":0}"));
            assertEquals("ok 1", TestApp.call("DataManager", 2, "countLogMessages", null));

            TestApp.call("SyncManager", 2, "startSync", null);
            List<String> uploaded = new ArrayList<>();
            for (SyncRequestCommandTO command : cloud.lastRequest()) {
                if (command.clientError != null) {
                    uploaded.add(command.clientError.toString());
                }
            }
            assertEquals(Collections.singletonList("SyncRequestErrorUploadCommandTO{applicationid=0, otherkey=scan, stacktrace=null, additonal=details, severity=ERROR, operation=LOAD}"), uploaded);
        }
    }
}
