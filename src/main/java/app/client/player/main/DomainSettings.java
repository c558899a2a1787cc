/*
 * Reads a domain's settings once in the constructor with the opt accessors, so missing keys give
 * defaults instead of exceptions. The custom layout is attached later through setCustomLayout and
 * read back through getCustomLayout. Only MESSAGE and the layout can change after construction.
 */
package app.client.player.main;

import org.json.JSONObject;

/**
 * The settings of one domain (one panel brand) from the domains settings file, and the custom
 * layout that was downloaded for it at sign-in.
 */
public class DomainSettings {

    private String domainName;
    private boolean useCustomLayout;
    private String customLayoutURL;
    private JSONObject customLayout;
    /**
     * optInt falls back to this field's current value, so 5000 is kept when "dnsLogonTimeout" is
     * missing or not a number.
     */
    private int dnsLogonTimeout = 5000;
    private String flatMenuHighlightColor;
    private String MESSAGE;
    private boolean disableepg;

    public DomainSettings(JSONObject settings) {
        // With no fallback given, a missing "domainName" becomes an empty string. The keys read
        // with a null fallback become null, and the missing booleans become false.
        domainName = settings.optString("domainName");
        useCustomLayout = settings.optBoolean("useCustomLayout");
        customLayoutURL = settings.optString("customLayoutURL", null);
        dnsLogonTimeout = settings.optInt("dnsLogonTimeout", dnsLogonTimeout);
        flatMenuHighlightColor = settings.optString("flatMenuHighlightColor", null);
        MESSAGE = settings.optString("message", null);
        disableepg = settings.optBoolean("disableepg");
    }

    public String getDomainName() {
        return domainName;
    }

    public boolean isUseCustomLayout() {
        return useCustomLayout;
    }

    public String getCustomLayoutURL() {
        return customLayoutURL;
    }

    public JSONObject getCustomLayout() {
        return customLayout;
    }

    public int getDnsLogonTimeout() {
        return dnsLogonTimeout;
    }

    public String getFlatMenuHighlightColor() {
        return flatMenuHighlightColor;
    }

    public String getMESSAGE() {
        return MESSAGE;
    }

    public void setMESSAGE(String MESSAGE) {
        this.MESSAGE = MESSAGE;
    }

    public boolean isDisableepg() {
        return disableepg;
    }

    /**
     * Parses the layout text; null, or text that is not JSON, leaves the domain with no layout.
     */
    public void setCustomLayout(String layout) {
        // Cleared first, so a failed parse never leaves the previous layout in place.
        customLayout = null;
        if (layout == null)
            return;
        try {
            customLayout = new JSONObject(layout);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
