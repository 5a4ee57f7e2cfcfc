package com.quanomex.dashboarda.utils;

/**
 * Quiz image location. The path is static: QuizActivity sets it from the server's url_image and
 * the quiz adapters read it through their own instances. Image URL = path + res + file name.
 */
public class Settings {
    /**
     * Static, so every Settings instance reads the path set last by any of them.
     */
    private static String imageQuizPath = "";

    public String getImageQuizPath() {
        return imageQuizPath;
    }

    public void setImageQuizPath(String path) {
        imageQuizPath = path;
    }

    /** The folder of one image size under the path, e.g. "large/". */
    public String getImageQuizRes(String size) {
        // "thumbs" gives "thumbs/". The path itself must already end in a slash.
        return size + "/";
    }
}
