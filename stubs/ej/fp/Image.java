/* Stand-in for the front-panel framework's image, which can't be had here: wraps a java.awt image. */
package ej.fp;

public final class Image {
    private final java.awt.Image image;

    public Image(java.awt.Image image) {
        this.image = image;
    }

    public Object getRAWImage() {
        return image;
    }
}
