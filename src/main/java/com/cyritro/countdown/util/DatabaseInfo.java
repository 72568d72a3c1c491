package com.cyritro.countdown.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Packaging of database information.
 * <p>
 * The format of the input string is expected to be seven tab separated fields with the
 * database download url third from the end and the version in the last field.
 */
public class DatabaseInfo {
    /**
     * Holds the download URL, which is the third field from the end.
     */
    private URL url;
    private int version;

    /**
     * Construct a DatabaseInfo object extracting the required fields from the input
     *
     * @param s Tab separated fields.
     */
    public DatabaseInfo(String s) throws DatabaseInfoException {
        // The input must split into exactly 7 fields, so the URL is at index 4 and the version at
        // index 6.
        String[] fields = splitFields(s);

        parseUrl(fields[fields.length - 3]);
        parseVersion(fields[fields.length - 1]);
    }

    /**
     * Packages a download URL and version known from elsewhere (the time-zone database service).
     */
    public DatabaseInfo(URL url, int version) {
        this.url = url;
        this.version = version;
    }

    private void parseVersion(String ver) throws DatabaseInfoException {
        try {
            version = Integer.parseInt(ver);
        } catch (NumberFormatException e) {
            throw new DatabaseInfoException("Error parsing database version number", e);
        }
    }

    private void parseUrl(String url) throws DatabaseInfoException {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            throw new DatabaseInfoException("Error parsing download URL", e);
        }
    }

    private String[] splitFields(String s) throws DatabaseInfoException {
        if (s == null) throw new DatabaseInfoException("Input string is null");

        // Leading and trailing whitespace is trimmed first, so a trailing newline does not spoil
        // the last field.
        String[] fields = s.trim().split("\t");

        if (fields.length != 7) {
            throw new DatabaseInfoException("Input is incorrectly formatted");
        }

        return fields;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Takes the third segment of the URL path split on "/", with hyphens removed. For example,
     * "/a/b-c/x" gives "bc". A shorter path throws ArrayIndexOutOfBoundsException.
     */
    public String getDatabaseId() {
        return url.getFile().split("/")[2].replace("-", "");
    }

    public URL getUrl() {
        return url;
    }
}
