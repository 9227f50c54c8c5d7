/*
 * Stand-in for the front-panel engine's mouse adapter, which can't be had here: turns the window's
 * pointer events into one widget's ej.fp.MouseListener calls, relative to the widget.
 */
package com.microej.fp;

import ej.fp.MouseListener;
import ej.fp.Widget;

public final class MouseListenerAdapter {
    private final Widget widget;
    private final MouseListener listener;
    private boolean inside;
    // Set by a press over the widget; the release and the drags then go to it wherever the pointer is.
    private boolean grabbed;

    public MouseListenerAdapter(Widget widget) {
        this.widget = widget;
        this.listener = (MouseListener) widget;
    }

    public void positionChanged(MouseState state) {
        boolean over = isOver(state);
        if (over != inside) {
            inside = over;
            if (over) {
                listener.mouseEntered(relativeX(state), relativeY(state));
            } else {
                listener.mouseExited(relativeX(state), relativeY(state));
            }
        }
    }

    public void moved(MouseState state) {
        if (isOver(state)) {
            listener.mouseMoved(relativeX(state), relativeY(state));
        }
    }

    public void dragged(MouseState state) {
        if (grabbed) {
            listener.mouseDragged(relativeX(state), relativeY(state));
        }
    }

    public void pressed(MouseState state, int button) {
        if (isOver(state)) {
            grabbed = true;
            listener.mousePressed(relativeX(state), relativeY(state), button);
        }
    }

    public void released(MouseState state, int button) {
        if (grabbed) {
            listener.mouseReleased(relativeX(state), relativeY(state), button);
            grabbed = state.anyPressed();
        }
    }

    public void wheelMoved(MouseState state, int button, int rotation) {
        if (isOver(state)) {
            listener.mouseWheelMoved(relativeX(state), relativeY(state), rotation);
        }
    }

    private boolean isOver(MouseState state) {
        int x = relativeX(state);
        int y = relativeY(state);
        return x >= 0 && y >= 0 && x < widget.getWidth() && y < widget.getHeight();
    }

    private int relativeX(MouseState state) {
        return state.getX() - widget.getAbsoluteX();
    }

    private int relativeY(MouseState state) {
        return state.getY() - widget.getAbsoluteY();
    }
}
