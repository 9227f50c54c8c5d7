/*
 * Stand-in for the front-panel engine's device, which can't be had here: a device built from a skin
 * image, whose one child, a pointer over the whole device, prints the mouse events that it receives,
 * in place of the simulated application.
 */
package com.microej.fp;

import ej.fp.Device;
import ej.fp.Image;
import ej.fp.MouseListener;
import ej.fp.Widget;

import java.awt.image.BufferedImage;

public class engine extends Device {

    public engine(BufferedImage skin) {
        super(skin.getWidth(), skin.getHeight(), new Image(skin));
        add(new Pointer(skin.getWidth(), skin.getHeight()));
    }

    /** Reports the exception and returns, so that the caller goes on. */
    public static void handleException(Throwable error) {
        error.printStackTrace();
    }

    static final class Pointer extends Widget implements MouseListener {

        Pointer(int width, int height) {
            super(0, 0, width, height, null);
        }

        public void mousePressed(int x, int y, int button) {
            print("pressed", x, y, " button " + button);
        }

        public void mouseReleased(int x, int y, int button) {
            print("released", x, y, " button " + button);
        }

        public void mouseMoved(int x, int y) {
            print("moved", x, y, "");
        }

        public void mouseDragged(int x, int y) {
            print("dragged", x, y, "");
        }

        public void mouseWheelMoved(int x, int y, int rotation) {
            print("wheel", x, y, " rotation " + rotation);
        }

        public void mouseEntered(int x, int y) {
            print("entered", x, y, "");
        }

        public void mouseExited(int x, int y) {
            print("exited", x, y, "");
        }

        private static void print(String event, int x, int y, String detail) {
            System.out.println(event + " " + x + "," + y + detail);
        }
    }
}
