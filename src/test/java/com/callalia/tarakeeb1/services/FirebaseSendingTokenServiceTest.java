/*
 * Checks under Robolectric that the app's manifest sends Firebase's instance-ID event to
 * FirebaseSendingTokenService. It then calls the service's onTokenRefresh directly and looks for
 * the log line under the tag FirebaseSendingToken saying a token was found.
 */
package com.callalia.tarakeeb1.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.callalia.tarakeeb1.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseSendingTokenServiceTest {

    @Before
    public void setUp() {
        TestSupport.resetState();
    }

    @Test
    public void tokenRefreshReadsThisInstallsTokenAndLogsThatItIsPresent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT")
                .setPackage(app.getPackageName());
        // Flag 0 asks for no extra matching. If no service in the app's package handles the event,
        // this returns null, and the next line fails with a NullPointerException rather than an
        // assertion.
        ResolveInfo service = app.getPackageManager().resolveService(event, 0);
        assertEquals(FirebaseSendingTokenService.class.getName(), service.serviceInfo.name);

        // create() runs the service's onCreate. The event itself is never delivered, so
        // onTokenRefresh is called by hand.
        Robolectric.buildService(FirebaseSendingTokenService.class, event).create().get()
                .onTokenRefresh();

        assertTrue(ShadowLog.getLogsForTag("FirebaseSendingToken").stream()
                .anyMatch(log -> log.msg.equals("firebaseToken present")));
    }
}
