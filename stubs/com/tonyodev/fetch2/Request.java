// Stand-in for Fetch2: what to download (url) and where to (file); the id is made from both.
package com.tonyodev.fetch2;

public class Request {
    private final String url;
    private final String file;
    private int groupId;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public int getId() { return (url + file).hashCode(); }
    public String getUrl() { return url; }
    public String getFile() { return file; }
    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
}
