/*
 * The public fields are named like the JSON keys, so Gson fills them by name. A missing number
 * stays 0 and a missing update object stays null.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.model;

/**
 * The service data MagicActivity's update receiver reads with Gson: status 1 or 2 = available,
 * 3 = unavailable; removeAds 1 = remove ads; update.type 1 or 2 (2 = forced).
 */
public class SplashResponse {

    public int status;
    public int removeAds;
    public Update update;

    public static class Update {
        public int type;
        public int versionCode;
        public String message;
    }
}
