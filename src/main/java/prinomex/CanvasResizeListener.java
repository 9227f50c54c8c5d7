package prinomex;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Follows the canvas size with the zoom when fitting to the window. */
final class CanvasResizeListener extends ComponentAdapter {
    private final ZoomScrollPane pane;

    CanvasResizeListener(ZoomScrollPane pane) {
        this.pane = pane;
    }

    public void componentResized(ComponentEvent event) {
        pane.updateFitZoom();
    }
}
