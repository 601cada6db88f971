/*
 * Stand-in for svg-android (com.larvalabs.svgandroid), whose jar no registry serves. An SVG holds
 * the Picture that SVGParser recorded from the plain SVG shapes of a raw resource.
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

public class SVG {

    private final Picture picture;

    SVG(Picture picture) {
        this.picture = picture;
    }

    public Picture getPicture() {
        return picture;
    }

    public PictureDrawable createPictureDrawable() {
        return new PictureDrawable(picture);
    }
}
