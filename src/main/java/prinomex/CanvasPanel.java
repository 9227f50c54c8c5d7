package prinomex;

import java.awt.Graphics;

import javax.swing.JPanel;

/** The panel the device is drawn on. Not Scrollable, so that in fit mode the viewport stretches it. */
final class CanvasPanel extends JPanel {
    private final transient ZoomScrollPane pane;

    CanvasPanel(ZoomScrollPane pane) {
        this.pane = pane;
    }

    protected void paintComponent(Graphics graphics) {
        ZoomScrollPane.paintCanvas(pane, graphics);
    }
}
