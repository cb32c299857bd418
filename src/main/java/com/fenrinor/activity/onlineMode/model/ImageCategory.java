/*
 * Mutable holder that pairs a category name with its list of image URL strings; getImages returns
 * the stored list reference itself.
 */
package com.fenrinor.activity.onlineMode.model;

import java.util.ArrayList;

public class ImageCategory {

    private String name;
    private ArrayList<String> images;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public ArrayList<String> getImages() {
        return this.images;
    }
}
