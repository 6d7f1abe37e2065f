/*
 * Carries one more-apps entry as four strings that only the constructor sets, and nothing shown
 * changes them afterwards.
 */
package com.Norrilor.Estear.Photo.Editor.app.Idea;

/**
 * One entry of the more-apps list: its name, logo URL, package and image.
 */
public class IdeaItem {

    private String name;
    private String logo;
    private String pkg;
    private String image;

    public IdeaItem(String name, String logo, String pkg, String image) {
        this.name = name;
        this.logo = logo;
        this.pkg = pkg;
        this.image = image;
    }

    public String getTitle() {
        return name;
    }

    /**
     * Returns the logo field, not image; getImage gives the other picture.
     */
    public String getImageUrl() {
        return logo;
    }

    public String getImage() {
        return image;
    }

    public String getPackageName() {
        return pkg;
    }
}
