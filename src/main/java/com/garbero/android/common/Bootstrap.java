package com.garbero.android.common;

/**
 * What the service tells at login about the app: its current version and where to get it, set
 * against the version that is running.
 */
public class Bootstrap {

    private final Version currentVersion;
    private final String updateLink;
    private final Version runningVersion;

    public Bootstrap(Version currentVersion, String updateLink, Version runningVersion) {
        this.currentVersion = currentVersion;
        this.updateLink = updateLink;
        this.runningVersion = runningVersion;
    }

    public boolean hasUpdate() {
        return currentVersion.compareTo(runningVersion) > 0;
    }

    /** The update's address, or null when the service gives none. */
    public String getUpdateLink() {
        return updateLink;
    }

    public Version getCurrentVersion() {
        return currentVersion;
    }
}
