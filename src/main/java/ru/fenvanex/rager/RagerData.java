/*
 * Holds the fields of one comics or favorites row, which RagerDBAdapter fills from a cursor and
 * returns to callers. Fields left unset keep Java defaults: null for strings, 0 for numbers.
 */
package ru.fenvanex.rager;

public class RagerData {
    private String mFile;
    private long mID;
    private String mImage;
    private int mServerID;
    private int mSource;
    private String mTitle;

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public void setImg(String img) {
        this.mImage = img;
    }

    public String getImg() {
        return this.mImage;
    }

    public void setID(long id) {
        this.mID = id;
    }

    public long getID() {
        return this.mID;
    }

    /**
     * Narrows the long to int, so large values wrap; 4294967301 is stored as 5.
     */
    public void setSource(long source) {
        this.mSource = (int) source;
    }

    public long getSource() {
        return this.mSource;
    }

    public int getServerID() {
        return this.mServerID;
    }

    public void setServerID(int serverID) {
        this.mServerID = serverID;
    }

    public void setFile(String file) {
        this.mFile = file;
    }

    public String getFile() {
        return this.mFile;
    }
}
