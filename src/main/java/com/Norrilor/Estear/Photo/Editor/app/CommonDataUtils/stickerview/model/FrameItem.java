package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.model;

/**
 * One saved work: the absolute path of its image file. Passed between screens as Gson JSON.
 */
public class FrameItem {

    public String path;

    public FrameItem() {
    }
}
