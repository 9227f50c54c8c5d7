/*
 * Stand-in for the front-panel framework's widget, which can't be had here: a position inside its
 * parent, a size and an optional skin.
 */
package ej.fp;

public class Widget {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Image skin;
    Composite parent;

    public Widget(int x, int y, int width, int height, Image skin) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.skin = skin;
    }

    public int getAbsoluteX() {
        return parent == null ? x : x + parent.getAbsoluteX();
    }

    public int getAbsoluteY() {
        return parent == null ? y : y + parent.getAbsoluteY();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The image the widget shows now, or null for none. */
    public Image getCurrentSkin() {
        return skin;
    }
}
