/*
 * Holds one set of image options. The fields are package-private, so JsonGenerator_setting reads
 * them directly to build the 1036 request. Code outside the package can change them only through
 * the setters, and only the two rotation flags can be read back through getters.
 */
package com.quarotec.androidp2pclientwithlt.PrivateProto;

/**
 * The camera's image options, the "ImageGetOpt" object of the 1039 reply; JsonGenerator_setting
 * sends them back with 1036.
 */
public class VideoInfo {
    int Color;
    int Contrast;
    int Lightness;
    int Saturation;
    boolean HorizontalRotation;
    boolean VerticalRotation;
    /**
     * Infrared and SceneMode are kept as the strings received, and nothing here checks them.
     */
    String Infrared;
    String SceneMode;

    public void setColor(int color) {
        Color = color;
    }

    public void setContrast(int contrast) {
        Contrast = contrast;
    }

    public void setLightness(int lightness) {
        Lightness = lightness;
    }

    public void setSaturation(int saturation) {
        Saturation = saturation;
    }

    public boolean isHorizontalRotation() {
        return HorizontalRotation;
    }

    public void setHorizontalRotation(boolean horizontalRotation) {
        HorizontalRotation = horizontalRotation;
    }

    public boolean isVerticalRotation() {
        return VerticalRotation;
    }

    public void setVerticalRotation(boolean verticalRotation) {
        VerticalRotation = verticalRotation;
    }

    public void setInfrared(String infrared) {
        Infrared = infrared;
    }

    public void setSceneMode(String sceneMode) {
        SceneMode = sceneMode;
    }

    /**
     * Lists every field, including the ones that have no getter, so the whole set can be logged.
     */
    @Override
    public String toString() {
        return "VideoInfo [Color=" + Color + ", Contrast=" + Contrast + ", Lightness=" + Lightness
                + ", Saturation=" + Saturation + ", HorizontalRotation=" + HorizontalRotation
                + ", VerticalRotation=" + VerticalRotation + ", Infrared=" + Infrared
                + ", SceneMode=" + SceneMode + "]";
    }
}
