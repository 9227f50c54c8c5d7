/*
 * Builds the front-panel window around one device and starts it from the command line. The
 * constructor creates a ZoomScrollPane that gets this object as its FrameProvider. It lets the
 * pane add its zoom controls to a fixed toolbar and its labels to a three-panel status bar. It
 * then places toolbar, pane and status north, center and south, and packs. Closing removes the
 * canvas listeners before disposing the frame.
 */
package prinomex;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/** The front-panel window: zoom toolbar, device view and status bar. */
public final class FrontPanelFrame implements FrameProvider {
    private final JFrame frame;
    final ZoomScrollPane pane;

    FrontPanelFrame(com.microej.fp.engine device) {
        frame = new JFrame("Front Panel");
        pane = new ZoomScrollPane(device, this);

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        pane.addZoomControls(toolbar);

        // attachLabels fills children 0 (device coordinates, left) and 2 (zoom, right).
        JPanel status = new JPanel(new BorderLayout());
        status.add(new JPanel(new FlowLayout(FlowLayout.LEFT)), BorderLayout.WEST);
        status.add(new JPanel(), BorderLayout.CENTER);
        status.add(new JPanel(new FlowLayout(FlowLayout.RIGHT)), BorderLayout.EAST);
        pane.attachLabels(status);

        frame.add(toolbar, BorderLayout.NORTH);
        frame.add(pane, BorderLayout.CENTER);
        frame.add(status, BorderLayout.SOUTH);
        // Fit mode caps the zoom so that the frame never grows past this size.
        frame.setMaximumSize(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize());
        // With closing left to the listener, windowClosing runs on every close and detaches the
        // canvas listeners before dispose releases the frame.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                pane.removeCanvasListeners();
                frame.dispose();
            }
        });
        frame.pack();
        // The buttons start in the state that the saved zoom gives them.
        pane.updateActionStates();
    }

    public JFrame getFrame() {
        return frame;
    }

    public static void main(String[] args) throws IOException {
        // Without a skin path, the usage goes to standard error and the process exits with status
        // 1 before any window exists.
        if (args.length == 0) {
            System.err.println("Usage: java -jar prinomex.jar <skin image>");
            System.exit(1);
        }
        final com.microej.fp.engine device = new com.microej.fp.engine(ImageIO.read(new File(args[0])));
        // The skin is read on the calling thread; only building and showing the frame is queued
        // onto the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new FrontPanelFrame(device).getFrame().setVisible(true);
            }
        });
    }
}
