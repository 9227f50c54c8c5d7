package prinomex;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Keeps the scroll increments in step with the pane size. */
final class ScrollResizeListener extends ComponentAdapter {
    private final ZoomScrollPane pane;

    ScrollResizeListener(ZoomScrollPane pane) {
        this.pane = pane;
    }

    public void componentResized(ComponentEvent event) {
        pane.updateScrollIncrements();
    }
}
