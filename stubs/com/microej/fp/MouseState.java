/*
 * Stand-in for the front-panel engine's mouse state, which can't be had here: the pointer's position
 * in device coordinates and its pressed buttons.
 */
package com.microej.fp;

public final class MouseState {
    private int x;
    private int y;
    private int buttons;

    public void press(int button) {
        buttons |= 1 << button;
    }

    public void release(int button) {
        buttons &= ~(1 << button);
    }

    public void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    boolean anyPressed() {
        return buttons != 0;
    }
}
