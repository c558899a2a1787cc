/*
 * Runs a background task that stores or retrieves a username and password for one domain in a
 * SQLite file named vod under a configured directory. Callers set the path, the operation type,
 * the domain and, for storing, the username and password, and only then execute the task. The
 * background step dispatches on the operation and leaves its result in fields. The completion step
 * on the UI thread reports through the delegate. Storing also records the domain as last used and
 * reloads domain-specific settings.
 */
package app.client.player.main;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.File;

import net.mivitia.smv.utility.Constants;
import net.mivitia.smv.utility.ConstantsManager;

import com.dalnebex.app.TaskListener;

public class CredentialStoreTask extends AsyncTask<String, Void, String>
{
	public TaskListener delegate = null;
	private String thePath;
	private CredentialOperation selectedMethod;
	private String username;
	private String password;
	private String[] retrievedUser;
	private String domain;

	public enum CredentialOperation {
		STOREUSER, RETRIEVEUSER
	}

	private SQLiteDatabase getDB ()
	{
		// The file is resolved as thePath + "/vod"; a null path formats as "null/vod".
		return SQLiteDatabase.openOrCreateDatabase(new File( String.format("%s/vod", this.thePath)).getAbsoluteFile(), null);
	}

	public CredentialStoreTask (TaskListener thelistener)
	{
		delegate = thelistener;
	}

	@Override
	public String doInBackground(String... passed)
	{
		try
		{
			// setType must run before execute, since a null operation makes this switch throw.
			switch (selectedMethod)
			{
				case STOREUSER:
					storeUser ();
					break;

				case RETRIEVEUSER:
					retrieveUser ();
					break;
				default:
					break;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// The return value is ignored; results reach onPostExecute through the retrievedUser
		// field.
		return "";
	}

	public String getDomain()
	{
		return this.domain;
	}

	public String getPassword()
	{
		return this.password;
	}

	public String getPath()
	{
		return this.thePath;
	}

	public String[] getRetrievedUser()
	{
		return retrievedUser;
	}

	public String getUsername()
	{
		return this.username;
	}

	@Override
	public void onPostExecute(String strFromDoInBg)
	{
		String[] theUser;
		switch (selectedMethod)
		{
			case STOREUSER:
				// Reported even when storing failed, because storeUser catches its own exceptions.
				delegate.processFinish(null);
				break;

			case RETRIEVEUSER:
				theUser = retrievedUser;

				// The field stays null if retrieval threw before assigning it, and then no
				// callback fires; when no row matches, both values passed are null.
				if (theUser != null)
					delegate.processFinish(theUser[0], theUser[1]);
				break;
			default:
				break;
		}
	}

	public void setDomain (String theDomain)
	{
		this.domain = theDomain;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setPath(String thePath)
	{
		this.thePath = thePath;
	}

	public void setType(CredentialOperation type)
	{
		this.selectedMethod = type;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	private void createUserTableIfNotAlreadyExists (SQLiteDatabase vodDB)
	{
		vodDB.execSQL("CREATE TABLE IF NOT EXISTS users(username VARCHAR,password VARCHAR, domain VARCHAR)");

		// Set when the table already has a domain column
		boolean hasDomainColumn = false;

		Cursor dbCursor =
			vodDB.rawQuery(String.format("PRAGMA table_info(%s)", "users"), null);
		dbCursor.moveToFirst();

		while(true)
		{
			// Column 1 of table_info holds the column name; the loop stops at the first "domain"
			// or after the last row.
			String valueReceived = dbCursor.getString(1);
			if (valueReceived.equals("domain") )
			{
				hasDomainColumn = true;
				break;
			}
			if (dbCursor.moveToNext() == false)
				break;
		}
		dbCursor.close();

		// Tables created without the domain column gain it here, and their existing rows get a
		// null domain.
		if (hasDomainColumn == false)
			vodDB.execSQL(String.format("alter table %s ADD domain VARCHAR", "users"));
	}

	private void preLoadDomainSpecificVariables()
	{
		ConstantsManager.preloadAppSpecificVariables(thePath);
	}

	private void retrieveUser() {
		try {
			SQLiteDatabase vodDB = getDB ();
			Cursor dbCursor = vodDB
					.rawQuery("select username, password from USERS where domain = ?", new String[] {String.valueOf(domain)});
			// Built locally and copied to the field only after the query, so a failure leaves the
			// earlier value; if several rows match, the last one wins.
			String [] retrievedUser = new String[2];

			while ( dbCursor.moveToNext() ) {
				retrievedUser[0] = dbCursor.getString(0);
				retrievedUser[1] = dbCursor.getString(1);
			}
			dbCursor.close();
			vodDB.close();
			this.retrievedUser = retrievedUser;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void storeUser() {
		try {
			SQLiteDatabase vodDB = getDB ();
			createUserTableIfNotAlreadyExists(vodDB);
			// Values are bound as text; a missing value is stored as "null"
			vodDB.execSQL("delete from USERS where domain = ?", new Object[] {String.valueOf(domain)});
			vodDB.execSQL("INSERT INTO USERS VALUES(?,?, ?)", new Object[] {String.valueOf(username), String.valueOf(password), String.valueOf(domain)});
			// CONFIGURATION is not created here; if these statements fail, the rest of the try
			// block is skipped, including the static update and close.
			vodDB.execSQL(String.format("delete from %s where key = '%s' and domain = '%s'", "CONFIGURATION", "LAF_USERS_LAST_USED_DOMAIN", "lastused"));
			vodDB.execSQL(String.format("insert into %s VALUES('%s',?, '%s')", "CONFIGURATION", "LAF_USERS_LAST_USED_DOMAIN", "lastused"), new Object[] {String.valueOf(domain)});
			Constants.LAF_USERS_LAST_USED_DOMAIN = domain;
			vodDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so settings reload even when storing failed.
		preLoadDomainSpecificVariables();
	}
}
