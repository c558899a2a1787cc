package app.client.player.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dalnebex.app.TaskListener;

import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.ConstantsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CredentialStoreTaskTest {

    private String path;
    private final String[] answer = new String[3];

    private final TaskListener listener = new TaskListener() {
        @Override
        public void processFinish(LinkedList output) {
            answer[2] = "stored";
        }

        @Override
        public void processFinish(String first, String second) {
            answer[0] = first;
            answer[1] = second;
            answer[2] = "retrieved";
        }
    };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        path = context.getFilesDir().getAbsolutePath();
        ConstantsManager.preloadAppSpecificVariables(path);
    }

    private void run(CredentialStoreTask.CredentialOperation type, String domain, String user, String password) throws Exception {
        CredentialStoreTask task = new CredentialStoreTask(listener);
        task.setType(type);
        task.setPath(path);
        task.setDomain(domain);
        task.setUsername(user);
        task.setPassword(password);
        task.execute().get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedLoginComesBackForItsDomainOnly() throws Exception {
        run(CredentialStoreTask.CredentialOperation.STOREUSER, "default", "alice", "secret");
        assertEquals("stored", answer[2]);
        assertEquals("default", Constants.LAF_USERS_LAST_USED_DOMAIN);

        run(CredentialStoreTask.CredentialOperation.RETRIEVEUSER, "default", null, null);
        assertEquals("retrieved", answer[2]);
        assertEquals("alice", answer[0]);
        assertEquals("secret", answer[1]);

        run(CredentialStoreTask.CredentialOperation.RETRIEVEUSER, "other", null, null);
        assertEquals("retrieved", answer[2]);
        assertNull(answer[0]);
        assertNull(answer[1]);
    }

    @Test
    public void freshInstallAnswersNoLogin() throws Exception {
        run(CredentialStoreTask.CredentialOperation.RETRIEVEUSER, "default", null, null);
        assertEquals("retrieved", answer[2]);
        assertNull(answer[0]);
    }

    @Test
    public void configurationItemsAreKeptApartPerDomain() {
        ConfigStore store = new ConfigStore();
        store.storeConfigItem("tvexo", "on");
        DomainSettings first = Constants.CURRENT_DOMAIN;
        try {
            Constants.CURRENT_DOMAIN = new DomainSettings(new org.json.JSONObject("{\"domainName\":\"other\"}"));
            assertNull(store.retrieveConfigItem("tvexo"));
            store.storeConfigItem("tvexo", "off");
        } catch (org.json.JSONException ex) {
            throw new AssertionError(ex);
        } finally {
            Constants.CURRENT_DOMAIN = first;
        }
        assertEquals("on", store.retrieveConfigItem("tvexo"));
        store.removeConfigItem("tvexo");
        assertNull(store.retrieveConfigItem("tvexo"));
    }
}
