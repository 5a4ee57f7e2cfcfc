package com.quanomex.dashboarda.model;

import java.io.Serializable;

/**
 * A place photo: either on the server (imageRoot + file name, one folder per size) or a local
 * file picked on the device (path). Serializable so a list can travel in a Bundle.
 */
public class Photo implements Serializable {

    private int id = 0;

    private String imageRoot = "";

    private String imageFileName = "";

    /**
     * Empty for a photo on the server. getImageFullPath ignores it and uses imageRoot and
     * imageFileName only.
     */
    private String path = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageRoot(String imageRoot) {
        this.imageRoot = imageRoot;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** URL of the photo in one size ("large" or "thumbs"): root + "uploads/" + size + "/" + file. */
    public String getImageFullPath(String size) {
        // With root "R/", size "thumbs" and file "a.jpg", this gives "R/uploads/thumbs/a.jpg". No
        // slash is added after root, so root must end in one.
        return imageRoot + "uploads/" + size + "/" + imageFileName;
    }
}
