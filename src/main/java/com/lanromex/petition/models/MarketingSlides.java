/*
 * Pairs a slide show's name with its bitmaps. Both are set once in the constructor, and getSlides
 * returns the list it was given.
 */
package com.lanromex.petition.models;

import android.graphics.Bitmap;

import java.util.List;

/**
 * One named slide show of the marketing material.
 */
public class MarketingSlides {
    private final String name;
    private final List<Bitmap> slides;

    public MarketingSlides(String name, List<Bitmap> slides) {
        this.name = name;
        this.slides = slides;
    }

    public String getName() {
        return name;
    }

    public List<Bitmap> getSlides() {
        return slides;
    }
}
