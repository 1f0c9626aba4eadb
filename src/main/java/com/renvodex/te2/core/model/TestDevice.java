/*
 * Holds the test device registration answer from the server: ids, a registration code and a
 * version string. It also keeps a list of library versions that the app adds locally through
 * addLibraryInfo. The list starts null and is created on the first add, so getLibraryVersions
 * returns null until then.
 */
package com.renvodex.te2.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a test device registration.
 */
public class TestDevice {
    public String appId;
    public String appUserId;
    public String registrationCode;
    public String colorvisionVersion;
    public List<LibraryVersion> libraryVersions;

    public String getAppId() { return appId; }

    public void setAppId(String appId) { this.appId = appId; }

    public String getAppUserId() { return appUserId; }

    public void setAppUserId(String appUserId) { this.appUserId = appUserId; }

    public String getRegistrationCode() { return registrationCode; }

    public String getColorvisionVersion() { return colorvisionVersion; }

    public List<LibraryVersion> getLibraryVersions() { return libraryVersions; }

    /** Adds one library and the kind of build it is to the list shown on the hidden settings page. */
    public void addLibraryInfo(String name, String versionName) {
        if (libraryVersions == null) libraryVersions = new ArrayList<>();
        // Appends without checking for duplicates, so adding the same name twice lists it twice.
        libraryVersions.add(new LibraryVersion(name, versionName));
    }

    public static class LibraryVersion {
        public String name;
        public String versionName;

        public LibraryVersion(String name, String versionName) {
            this.name = name;
            this.versionName = versionName;
        }

        public String getName() { return name; }

        public String getVersionName() { return versionName; }
    }
}
