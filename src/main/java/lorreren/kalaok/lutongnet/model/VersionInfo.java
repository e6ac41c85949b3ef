/*
 * Holds an app version's code, URL, name and description as strings.
 */
package lorreren.kalaok.lutongnet.model;

public class VersionInfo {
    public String version_code;

    public String version_url;

    public String version_name;

    public String version_description;
}
