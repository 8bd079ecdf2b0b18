/*
 * Checks push registration from start to finish. The broadcast manager starts the registration
 * service, and the service gets an InstanceID token on its own thread and posts it to LocalServer.
 * The manager then drops its receiver. Robolectric only records started services, so the test runs
 * the started service itself and then polls until the manager's private registered flag clears. It
 * then checks what LocalServer received for the token and what was stored, and starts the
 * InstanceID listener service to show that a token refresh sends a second registration.
 */
package com.brinedor.speed.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.brinedor.speed.test.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tokenIsRegisteredAndRegisteredAgainOnRefresh() throws Exception {
        LocalServer.start();
        // these singletons outlive earlier tests' applications: this one starts afresh
        ReflectionHelpers.setStaticField(RegistrationBroadcastManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Clearing the list makes the next started service the one that manager.start requests.
        shadowOf(app).clearStartedServices(); // the app's start started LocalPushService
        RegistrationBroadcastManager manager = RegistrationBroadcastManager.getInstance(app);
        manager.start();
        runStartedRegistration();
        // registered is private, so it is read by reflection inside the wait.
        Field registered = RegistrationBroadcastManager.class.getDeclaredField("registered");
        registered.setAccessible(true);
        // registrationComplete unregisters the receiver.
        waitFor(() -> !registered.getBoolean(manager));

        // The local server takes registrations over HTTPS (port 443) only.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        List<Map<String, String>> sent = registrationsOf(token);
        assertEquals(1, sent.size());
        assertEquals("android", sent.get(0).get("os"));
        assertEquals("com.brinedor.speed.test", sent.get(0).get("appid"));
        // "1" is the app's version code, sent as text.
        assertEquals("1", sent.get(0).get("vernum"));
        // No advertising id on this device: the fallback id is kept and sent.
        assertEquals(app.getSharedPreferences("sysconfig", Context.MODE_PRIVATE).getString("deviceUniqueID", null), sent.get(0).get("fotouuid"));
        // The token is stored under the global topic's key, and the sent flag is set once the
        // server has accepted it.
        assertEquals(token, app.getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE).getString("/topics/global", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));

        // A token refresh registers again.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        runStartedRegistration();
        // A second entry for the same token shows that the refresh registered again.
        waitFor(() -> registrationsOf(token).size() == 2);
    }

    /** Runs the registration service the app started; it registers on a thread of its own. */
    private void runStartedRegistration() {
        Intent started = shadowOf(app).getNextStartedService();
        // The assert fails if some other service was started first.
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
    }

    /**
     * Like Callable but returning a primitive boolean, and free to throw so that reflective reads
     * can go in it.
     */
    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        // Tries up to 200 times with 50 ms between tries, about 10 s; the final assert rechecks,
        // so a timeout fails the test.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.holds());
    }

    private static List<Map<String, String>> registrationsOf(String token) {
        // Only entries carrying this token are kept, so registrations sent with other tokens are
        // not counted.
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> fields : LocalServer.registrations()) {
            if (token.equals(fields.get("deviceToken"))) {
                found.add(fields);
            }
        }
        return found;
    }
}
