/*
 * Stand-in for the front-panel framework's mouse listener, which can't be had here: what a widget
 * implements to receive mouse input, in coordinates relative to the widget.
 */
package ej.fp;

public interface MouseListener {

    void mousePressed(int x, int y, int button);

    void mouseReleased(int x, int y, int button);

    void mouseMoved(int x, int y);

    void mouseDragged(int x, int y);

    void mouseWheelMoved(int x, int y, int rotation);

    void mouseEntered(int x, int y);

    void mouseExited(int x, int y);
}
