/*
 * Sets Constants.LAF_DOMAINS, Constants.LAF_USERS_LAST_USED_DOMAIN and Constants.CURRENT_DOMAIN.
 * preloadAppSpecificVariables parses the domains.json resource only while the domain list is
 * empty. It then reads the last-used domain name from the config store at the given path and picks
 * the matching domain. Any exception is printed and swallowed, leaving in place whatever had been
 * set before it.
 */
package net.mivitia.smv.utility;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.Scanner;

import org.json.JSONArray;

import app.client.player.main.ConfigStore;
import app.client.player.main.DomainSettings;

/**
 * Loads the domains from the settings file that ships with the program (domains.json) and
 * chooses the current one: the last used domain, else the first.
 */
public class ConstantsManager {

    public static void preloadAppSpecificVariables(String path) {
        try {
            // Read once: the domains keep the layouts that sign-in downloaded for them
            if (Constants.LAF_DOMAINS.isEmpty())
                Constants.LAF_DOMAINS = loadDomains();
            LinkedList<DomainSettings> loaded = Constants.LAF_DOMAINS;

            ConfigStore store = new ConfigStore();
            store.setThePath(path);
            Constants.LAF_USERS_LAST_USED_DOMAIN = store.retrieveConfigItem("LAF_USERS_LAST_USED_DOMAIN", "lastused");
            // On an empty list getFirst throws NoSuchElementException, which the catch swallows,
            // so CURRENT_DOMAIN keeps its earlier value.
            Constants.CURRENT_DOMAIN = loaded.getFirst();
            // The loop does not stop at a match, so among domains sharing a name the last wins; a
            // name that matches none leaves the first domain.
            for (DomainSettings domain : loaded)
                if (domain.getDomainName().equals(Constants.LAF_USERS_LAST_USED_DOMAIN))
                    Constants.CURRENT_DOMAIN = domain;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static LinkedList<DomainSettings> loadDomains() throws Exception {
        try (InputStream in = ConstantsManager.class.getResourceAsStream("/domains.json")) {
            // The \A delimiter makes next() return the whole stream as one token. A missing
            // resource or an empty file throws here, and the caller catches it.
            JSONArray domains = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            LinkedList<DomainSettings> loaded = new LinkedList<>();
            for (int i = 0; i < domains.length(); i++)
                loaded.add(new DomainSettings(domains.getJSONObject(i)));
            return loaded;
        }
    }
}
