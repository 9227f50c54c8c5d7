/*
 * Exercises the front-panel window end to end on a two-tone skin. Each test opens a real frame and
 * drives it through toolbar buttons, static pane calls or mouse events dispatched to the canvas.
 * It then flushes the event queue and checks zoom, status labels, painted pixels, printed device
 * events or stored settings. Toolbar buttons and status labels are found by position, so the index
 * constants must match the order in which the pane adds its controls.
 */
package prinomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ej.fp.Composite;
import ej.fp.Image;
import ej.fp.Widget;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FrontPanelFrameTest {
    /**
     * Plain 24-bit RGB values, compared against pixels whose alpha rgb() masks off.
     */
    private static final int BLACK = 0x000000;
    private static final int WHITE = 0xFFFFFF;
    /**
     * Indices into the toolbar's children; index 5 has no constant and is never clicked here.
     */
    private static final int ZOOM_OUT = 0;
    private static final int ZOOM_100 = 1;
    private static final int ZOOM_IN = 2;
    private static final int INTERPOLATION = 3;
    private static final int FIT = 4;
    private static final int COORDINATES = 6;

    private com.microej.fp.engine device;
    private FrontPanelFrame frame;
    private ZoomScrollPane pane;

    @Before
    public void setUp() throws Exception {
        // Clears the preferences node that FrontPanelSettings is given here, so each test starts
        // from the default zoom and toggles.
        Preferences.userNodeForPackage(com.microej.fp.FrontPanelSettings.class).clear();
        // A 300x100 skin, black on its left half and white on its right half.
        BufferedImage skin = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = skin.getGraphics();
        graphics.setColor(Color.WHITE);
        // TYPE_INT_RGB starts all black, so only the white half needs filling.
        graphics.fillRect(150, 0, 150, 100);
        graphics.dispose();
        device = new com.microej.fp.engine(skin);
    }

    @After
    public void tearDown() {
        // Only tests that called open() have a frame to dispose.
        if (frame != null) {
            frame.getFrame().dispose();
        }
    }

    private void open() throws Exception {
        frame = new FrontPanelFrame(device);
        pane = frame.pane;
        frame.getFrame().setVisible(true);
        flush();
    }

    /** Lets the event queue deliver what layout and resizing posted. */
    private static void flush() throws Exception {
        // Each invokeAndWait returns after everything queued before it has run; repeating it lets
        // events posted by those events run too.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        }
    }

    private void click(int button) throws Exception {
        // doClick(0) fires the action with no press delay; the flush then lets the resulting
        // layout and resize updates land.
        toolbarButton(button).doClick(0);
        flush();
    }

    private AbstractButton toolbarButton(int index) {
        // The content pane's children follow the frame's add order: 0 toolbar, 1 pane, 2 status
        // bar.
        Container toolbar = (Container) frame.getFrame().getContentPane().getComponent(0);
        return (AbstractButton) toolbar.getComponent(index);
    }

    private JLabel statusLabel(int group, int index) {
        Container status = (Container) frame.getFrame().getContentPane().getComponent(2);
        // group is the status bar's west, center or east panel (0, 1, 2), and index is a child the
        // pane placed in it.
        return (JLabel) ((Container) status.getComponent(group)).getComponent(index);
    }

    private BufferedImage paint() {
        // Paints the canvas into an image the size of the zoomed device, without the viewport or
        // scrolling, so pixel positions depend on the zoom alone.
        Dimension size = pane.getZoomedSize();
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        ZoomScrollPane.paintCanvas(pane, graphics);
        graphics.dispose();
        return image;
    }

    private static int rgb(BufferedImage image, int x, int y) {
        // Masks off alpha so results compare with the 24-bit constants.
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    private void mouse(int id, int x, int y, int button) {
        // Button 0 means no button is down; any other button sets BUTTON1_DOWN_MASK, which is all
        // the single-button drags here need.
        pane.canvas.dispatchEvent(new MouseEvent(pane.canvas, id, 0,
                button == 0 ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, button));
    }

    @Test
    public void paintsTheSkinScaledToTheZoom() throws Exception {
        open();
        pane.setZoom(200);
        BufferedImage image = paint();
        // At 200%, the black/white edge at device x 150 falls between image x 299 and 300, and
        // (599, 199) is the last pixel of the 600x200 image.
        assertEquals(BLACK, rgb(image, 299, 0));
        assertEquals(WHITE, rgb(image, 300, 0));
        assertEquals(WHITE, rgb(image, 599, 199));
    }

    @Test
    public void zoomActionsStepAndShowTheZoom() throws Exception {
        open();
        click(ZOOM_IN);
        // One step up from 100 gives 110, and two steps down from there give 90.
        assertEquals(110, pane.zoomPercent);
        assertEquals("Zoom: 110%", statusLabel(2, 0).getText());
        click(ZOOM_OUT);
        click(ZOOM_OUT);
        assertEquals(90, pane.zoomPercent);
        click(ZOOM_100);
        assertEquals(100, pane.zoomPercent);
        assertEquals("Zoom: 100%", statusLabel(2, 0).getText());
    }

    @Test
    public void zoomStepsToMultiplesOfTenAndStopsAtTen() throws Exception {
        open();
        pane.setZoom(37);
        ZoomScrollPane.zoomIn(pane);
        // From 37, steps snap to the next multiple of ten in either direction: 40 then 50 upward,
        // 30 then 20 downward.
        assertEquals(40, pane.zoomPercent);
        ZoomScrollPane.zoomIn(pane);
        assertEquals(50, pane.zoomPercent);
        pane.setZoom(37);
        ZoomScrollPane.zoomOut(pane);
        assertEquals(30, pane.zoomPercent);
        ZoomScrollPane.zoomOut(pane);
        assertEquals(20, pane.zoomPercent);

        pane.setZoom(15);
        click(ZOOM_OUT);
        assertEquals(10, pane.zoomPercent);
        // At 10% the zoom-out button turns disabled, and a direct zoomOut call leaves the zoom at
        // 10.
        assertFalse(toolbarButton(ZOOM_OUT).isEnabled());
        ZoomScrollPane.zoomOut(pane);
        assertEquals(10, pane.zoomPercent);
    }

    @Test
    public void interpolationBlendsTheEdgeOnlyWhenOn() throws Exception {
        open();
        pane.setZoom(200);
        click(INTERPOLATION);
        BufferedImage smooth = paint();
        // With interpolation on, the pixels either side of the scaled edge must be blends;
        // toggling it off again restores pure black and white.
        assertNotEquals(BLACK, rgb(smooth, 299, 50));
        assertNotEquals(WHITE, rgb(smooth, 300, 50));

        click(INTERPOLATION);
        BufferedImage sharp = paint();
        assertEquals(BLACK, rgb(sharp, 299, 50));
        assertEquals(WHITE, rgb(sharp, 300, 50));
    }

    @Test
    public void fitMakesTheZoomFollowTheCanvas() throws Exception {
        open();
        click(FIT);
        frame.getFrame().setSize(frame.getFrame().getWidth() + 150, frame.getFrame().getHeight() + 30);
        frame.getFrame().validate();
        flush();
        Dimension canvas = pane.canvas.getSize();
        // Fit zoom is the smaller of canvas width over the 300-pixel device width and canvas
        // height over its 100 pixels, as a rounded percentage; a 450x130 canvas gives min(150,
        // 130) = 130%.
        int expected = (int) Math.round(Math.min(canvas.width / 3.0, canvas.height) * 100 / 100);
        assertTrue(expected > 100);
        assertEquals(expected, pane.zoomPercent);
    }

    @Test
    public void fitCapsZoomInAnd100() throws Exception {
        open();
        // Leaves the device 50 pixels of height: a cap of 50%.
        frame.getFrame().setMaximumSize(new Dimension(2000, frame.getFrame().getHeight() - pane.canvas.getHeight() + 50));
        click(FIT);
        // Fit stops at the 50% cap, and zoom-in and 100% are disabled because both would go past
        // it; a direct zoom100 call leaves 50.
        assertEquals(50, pane.zoomPercent);
        assertFalse(toolbarButton(ZOOM_IN).isEnabled());
        assertFalse(toolbarButton(ZOOM_100).isEnabled());
        ZoomScrollPane.zoom100(pane);
        flush();
        assertEquals(50, pane.zoomPercent);
    }

    @Test
    public void deviceCoordinatesShowThePointerInsideTheDevice() throws Exception {
        open();
        // The coordinates label is the second child of the left status panel, hidden until the
        // toggle is on.
        JLabel label = statusLabel(0, 1);
        assertFalse(label.isVisible());
        click(COORDINATES);
        assertEquals(Cursor.CROSSHAIR_CURSOR, pane.canvas.getCursor().getType());
        // At 100%, canvas point (30, 20) is device point (30, 20), and the cursor switches to a
        // crosshair while coordinates are shown.
        mouse(MouseEvent.MOUSE_MOVED, 30, 20, 0);
        assertTrue(label.isVisible());
        assertTrue(label.isEnabled());
        assertEquals("Device: 30, 20", label.getText());

        // x 300 is one past the 300-pixel-wide device, so the label turns disabled.
        mouse(MouseEvent.MOUSE_MOVED, 300, 20, 0);
        assertFalse(label.isEnabled());

        click(COORDINATES);
        assertEquals(Cursor.DEFAULT_CURSOR, pane.canvas.getCursor().getType());
        assertFalse(label.isVisible());
    }

    @Test
    public void mouseInputReachesTheDeviceInDeviceCoordinates() throws Exception {
        open();
        pane.setZoom(200);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The device's pointer widget prints each event it gets, so System.out is captured here
        // and restored in finally even if dispatching throws.
        System.setOut(new PrintStream(printed, true));
        try {
            mouse(MouseEvent.MOUSE_MOVED, 151, 41, 0);
            mouse(MouseEvent.MOUSE_PRESSED, 151, 41, MouseEvent.BUTTON1);
            mouse(MouseEvent.MOUSE_DRAGGED, 181, 61, MouseEvent.BUTTON1);
            mouse(MouseEvent.MOUSE_RELEASED, 181, 61, MouseEvent.BUTTON1);
        } finally {
            System.setOut(out);
        }
        String nl = System.getProperty("line.separator");
        // At 200%, canvas (151, 41) maps to device (75, 20) by integer halving, and (181, 61) maps
        // to (90, 30); the first move also reports entered, since the pointer was outside before.
        assertEquals("entered 75,20" + nl + "moved 75,20" + nl + "pressed 75,20 button 1" + nl
                + "dragged 90,30" + nl + "released 90,30 button 1" + nl, printed.toString());
    }

    @Test
    public void settingsComeBackInANewPane() throws Exception {
        open();
        click(ZOOM_IN);
        click(ZOOM_IN);
        click(INTERPOLATION);
        click(COORDINATES);
        click(FIT);
        // The second frame reads back what the first stored. Fit was clicked last, so the zoom
        // compared is whatever fit chose; it only has to match and differ from the default 100.
        FrontPanelFrame first = frame;
        open();
        first.getFrame().dispose();
        assertEquals(first.pane.zoomPercent, pane.zoomPercent);
        assertNotEquals(100, pane.zoomPercent);
        assertTrue(pane.interpolate);
        assertTrue(pane.fitToWindow);
        assertTrue(pane.showDeviceCoordinates);
    }

    @Test
    public void repaintMapsADeviceAreaIntoThePane() throws Exception {
        open();
        pane.setZoom(200);
        final Rectangle[] dirty = new Rectangle[1];
        // Records the region queued for the pane instead of painting it, and the finally puts the
        // default manager back so later tests repaint normally.
        RepaintManager.setCurrentManager(new RepaintManager() {
            public void addDirtyRegion(JComponent component, int x, int y, int width, int height) {
                if (component == pane) {
                    dirty[0] = new Rectangle(x, y, width, height);
                }
            }
        });
        try {
            pane.repaint(10, 10, 5, 5);
        } finally {
            RepaintManager.setCurrentManager(null);
        }
        Insets insets = pane.getBorder().getBorderInsets(pane.canvas);
        // The device rectangle at (10, 10) maps at 200% to (20, 20), shifted by the border insets;
        // its size is 11 rather than 10.
        assertEquals(new Rectangle(20 + insets.left, 20 + insets.top, 11, 11), dirty[0]);
    }

    @Test
    public void scrollIncrementsFollowTheOverflowAboveTwentyPixels() throws Exception {
        open();
        pane.setZoom(10);
        flush();
        // At 10% nothing overflows, so the increments sit at the 20-pixel floor.
        assertEquals(20, pane.getHorizontalScrollBar().getUnitIncrement());
        assertEquals(20, pane.getVerticalScrollBar().getBlockIncrement());
        pane.setZoom(1000);
        flush();
        int overflow = pane.canvas.getWidth() - pane.getWidth();
        assertTrue(overflow > 600);
        // At 1000% the 3000-pixel-wide canvas overflows by more than 600, so the unit increment is
        // overflow/30 and the block increment is overflow/10; an overflow of 2400 gives 80 and
        // 240.
        assertEquals(overflow / 30, pane.getHorizontalScrollBar().getUnitIncrement());
        assertEquals(overflow / 10, pane.getHorizontalScrollBar().getBlockIncrement());
        // A smaller pane leaves the canvas as it is: only the pane's own resize updates them.
        frame.getFrame().setSize(frame.getFrame().getWidth() - 90, frame.getFrame().getHeight());
        frame.getFrame().validate();
        flush();
        // Narrowing the frame by 90 adds 90 to the overflow, and the pane's resize listener
        // recomputes the unit increment.
        assertEquals((overflow + 90) / 30, pane.getHorizontalScrollBar().getUnitIncrement());
    }

    @Test
    public void aFailingSkinIsSkippedAndItsChildrenStillPainted() throws Exception {
        // A 40x40 composite at (10, 10) whose skin getter throws, holding a red 10x10 widget at
        // (5, 5), which sits at absolute (15, 15) to (24, 24).
        Composite broken = new Composite(10, 10, 40, 40, null) {
            public Image getCurrentSkin() {
                throw new IllegalStateException("broken skin");
            }
        };
        BufferedImage red = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = red.getGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, 10, 10);
        graphics.dispose();
        broken.add(new Widget(5, 5, 10, 10, new Image(red)));
        device.add(broken);
        open();
        BufferedImage image = paint();
        // The broken skin is skipped, so the black device skin shows at (11, 11), while the child
        // is still painted red up to 24 and not at 25.
        assertEquals(BLACK, rgb(image, 11, 11));
        assertEquals(0xFF0000, rgb(image, 15, 15));
        assertEquals(0xFF0000, rgb(image, 24, 24));
        assertEquals(BLACK, rgb(image, 25, 25));
    }
}
