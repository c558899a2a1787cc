/*
 * Drives start-up and login. onCreate sets up the shared Picasso instance, preloads the app
 * variables and asks a CredentialStoreTask for the saved login, which comes back in
 * processFinish(String, String). With a saved username, password and server the app signs in at
 * once; otherwise showForm shows the login form, whose button also calls signIn. signIn runs a
 * VodInfoLoader and passes its user to signedIn, which on success stores the server and the login,
 * builds the menu and, when the database holds no categories, reloads the data. The static
 * reloadData is shared by other screens and returns the dialog that callers keep so they don't
 * start a second reload.
 */
package app.media.player.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivetor.player.ResponseHandler;
import com.dalnebex.app.TaskListener;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;
import java.util.LinkedList;

import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.ConstantsManager;

import app.client.player.main.ConfigStore;
import app.client.player.main.CredentialStoreTask;
import app.client.player.main.DataReloader;
import app.client.player.main.MenuLayoutBuilder;
import app.client.player.main.User;
import app.client.player.main.VodInfoLoader;
import app.client.tv.ui.common.SearchAllActivity;
import app.media.player.R;
import app.media.player.ReloadableActivity;

/**
 * The start: reuses the saved login of the current domain or asks for one, signs in to the
 * panel, and shows the main menu built from the domain's layout.
 */
public class MainActivity extends AppCompatActivity implements TaskListener, ReloadableActivity {

    /**
     * Config key of the server address. It is written after each successful sign-in and read at
     * start, so a missing value brings up the form even when a login is saved.
     */
    private static final String SERVER_KEY = "login_server";

    private User user;
    /**
     * The reload dialog, kept so that a later reloadData call made while it shows reuses it
     * instead of starting another reload.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constants.picasso is static and shared by the image loads of every screen, so it is
        // built only the first time.
        if (Constants.picasso == null)
            Constants.picasso = new Picasso.Builder(getApplicationContext()).build();
        ConstantsManager.preloadAppSpecificVariables(getFilesDir().getAbsolutePath());

        CredentialStoreTask retrieve = new CredentialStoreTask(this);
        retrieve.setType(CredentialStoreTask.CredentialOperation.RETRIEVEUSER);
        retrieve.setPath(getFilesDir().getAbsolutePath());
        retrieve.setDomain(Constants.CURRENT_DOMAIN.getDomainName());
        retrieve.execute();
    }

    /** The saved login of the current domain, or (null, null) when there is none. */
    @Override
    public void processFinish(String username, String password) {
        String server = new ConfigStore().retrieveConfigItem(SERVER_KEY);
        // All three values must be present; a saved login without a stored server still shows the
        // form.
        if (username != null && password != null && server != null)
            signIn(server, username, password);
        else
            showForm();
    }

    /** STOREUSER has saved the login. */
    @Override
    public void processFinish(LinkedList output) {
    }

    private void showForm() {
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String server = ((EditText) findViewById(R.id.login_server)).getText().toString().trim();
                String username = ((EditText) findViewById(R.id.login_username)).getText().toString().trim();
                String password = ((EditText) findViewById(R.id.login_password)).getText().toString().trim();
                // The values are trimmed first, so a field holding only blanks counts as empty and
                // never reaches signIn.
                if (server.isEmpty() || username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(MainActivity.this, getString(R.string.login_missing), Toast.LENGTH_LONG).show();
                    return;
                }
                signIn(server, username, password);
            }
        });
    }

    private void signIn(final String server, final String username, final String password) {
        new VodInfoLoader() {
            @Override
            protected void onPostExecute(String result) {
                // getUser is read in onPostExecute, after the loader has finished; the result
                // string itself is not passed on.
                signedIn(getUser(), server, username, password);
            }
        }.execute(username, password, server);
    }

    private void signedIn(User signedIn, String server, String username, String password) {
        // Only an auth value of exactly "1" counts as a success; a null user fails the same way.
        if (signedIn == null || !"1".equals(signedIn.getAuth())) {
            Toast.makeText(this, getString(R.string.login_failed), Toast.LENGTH_LONG).show();
            // No login button on screen means the failure came from the automatic sign-in with the
            // saved login, so the form is shown now. If the form is already up, it stays with the
            // user's entries in it.
            if (findViewById(R.id.login_button) == null)
                showForm();
            return;
        }
        user = signedIn;
        ConfigStore store = new ConfigStore();
        store.setUser(user);
        store.storeConfigItem(SERVER_KEY, server);
        CredentialStoreTask save = new CredentialStoreTask(this);
        save.setType(CredentialStoreTask.CredentialOperation.STOREUSER);
        save.setPath(getFilesDir().getAbsolutePath());
        save.setDomain(Constants.CURRENT_DOMAIN.getDomainName());
        save.setUsername(username);
        save.setPassword(password);
        // The save runs asynchronously; when it finishes, the result comes back in the empty
        // processFinish(LinkedList).
        save.execute();

        // The menu is set as the content first, so a reload dialog opened next appears over the
        // menu rather than over the login form.
        showMenu();
        // the first load, while the database holds no categories (a failed load stores none)
        if (store.loadCategoriesFromDB("TV_CATEGORIES").isEmpty() && store.loadCategoriesFromDB("VOD_CATEGORIES").isEmpty()
                && store.loadCategoriesFromDB("SERIES_CATEGORIES").isEmpty())
            reloadData();
    }

    private void showMenu() {
        setContentView(R.layout.activity_main);
        ConstraintLayout root = findViewById(R.id.rootactivity);
        // The checks allow for a null table and for a layout without a search field; the listener
        // is added only when "searchalltxt" is a SearchView.
        Hashtable<String, Object> views = MenuLayoutBuilder.buildMainMenu(root, this, this, user);
        if (views != null && views.get("searchalltxt") instanceof SearchView) {
            ((SearchView) views.get("searchalltxt")).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Intent intent = new Intent(MainActivity.this, SearchAllActivity.class);
                    intent.putExtra("user", user);
                    intent.putExtra("search", query);
                    startActivity(intent);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the SearchView's default handling; only a
                    // submit opens the search screen.
                    return false;
                }
            });
        }
    }

    @Override
    public void reloadData() {
        // The returned dialog is kept, so the next call can tell whether a reload is still
        // showing.
        progress = reloadData(this, user, progress);
    }

    /**
     * The reload tile's job, shared by the screens that have one: reloads the data behind a
     * progress dialog (unless the one given is showing), which it gives back.
     */
    public static ProgressDialog reloadData(final Activity activity, User user, ProgressDialog showing) {
        // A dialog that is still showing means a reload is running, so the same dialog is returned
        // and no second reload starts.
        if (showing != null && showing.isShowing())
            return showing;
        // The dialog is indeterminate and cannot be cancelled, so it stays up until the final
        // message arrives.
        final ProgressDialog progress = ProgressDialog.show(activity, null, activity.getString(R.string.reload_started), true, false);
        // postUpdate is called on the worker thread, but the dialog and the toast must be touched
        // on the main thread; this handler posts each message there.
        final Handler ui = new Handler(Looper.getMainLooper());
        new DataReloader().startReload(activity, user, -1, -1, new ResponseHandler() {
            @Override
            public void postUpdate(final String message, final boolean finished) {
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setMessage(message);
                        // The last message both closes the dialog and stays on screen as a long
                        // toast.
                        if (finished) {
                            progress.dismiss();
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        return progress;
    }
}
