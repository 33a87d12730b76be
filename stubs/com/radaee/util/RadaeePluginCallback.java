// Stand-in for the Radaee PDF SDK (not on Maven Central): only the members this app calls.
package com.radaee.util;

/**
 * Tells a host plugin (e.g. a Cordova bridge) what the reader is doing. This app registers no
 * plugin, so the notices go nowhere.
 */
public class RadaeePluginCallback {

    private static final RadaeePluginCallback INSTANCE = new RadaeePluginCallback();

    public static RadaeePluginCallback getInstance() {
        return INSTANCE;
    }

    public void willShowReader() {
    }

    public void didShowReader() {
    }

    public void willCloseReader() {
    }

    public void didCloseReader() {
    }

    public void didChangePage(int pageno) {
    }

    public void didSearchTerm(String query, boolean found) {
    }
}
