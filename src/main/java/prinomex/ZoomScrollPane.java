/*
 * Shows a simulated device scaled by a zoom percentage inside a scrollable Swing view, and passes
 * canvas mouse input on to the device's mouse-aware widgets in device coordinates. The constructor
 * reads the zoom, interpolation, fit and coordinate flags from FrontPanelSettings, builds the
 * canvas and wraps in an adapter each device widget that implements ej.fp.MouseListener. Toolbar
 * actions call the static helpers at the end of the class. Each helper stores its setting and then
 * goes through setZoom/applyZoom or updateFitZoom, which recompute preferred size, scroll
 * increments, the zoom label and action states. Painting renders the widget tree once at native
 * size into an offscreen image and draws that image stretched to the zoomed size. addZoomControls
 * must run before any zoom change, because applyZoom and updateActionStates use the action fields
 * it sets.
 */
package prinomex;

import ej.fp.Composite;
import ej.fp.Device;
import ej.fp.Image;
import ej.fp.Widget;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/** Scroll pane showing the device with zoom support; forwards mouse input to the device's mouse listeners. */
public final class ZoomScrollPane extends JScrollPane implements MouseListener, MouseMotionListener, MouseWheelListener {
    /**
     * Shared pointer state: the pressed buttons and the last position in device coordinates,
     * passed to every adapter call.
     */
    private final transient com.microej.fp.MouseState inputState;
    /**
     * Filled once in the constructor and not changed afterwards.
     */
    private final transient List mouseAdapters;

    /**
     * Supplies the top-level JFrame used to compute the fit limit and to pack the window.
     */
    private final transient FrameProvider frameHolder;
    final transient Device device;

    final JPanel canvas;
    private Action zoomOutAction;
    private Action zoom100Action;
    private Action zoomInAction;
    private transient Action fitAction;
    private transient Action interpolationAction;
    private transient Action deviceCoordinatesAction;
    private final JLabel zoomLabel;
    private final JLabel deviceLabel;
    private final JSeparator separator;

    boolean showDeviceCoordinates;
    /**
     * Percent of device pixels; applyZoom keeps it at 10 or more, but the value read at
     * construction is not clamped.
     */
    int zoomPercent;
    boolean interpolate;
    boolean fitToWindow;

    public ZoomScrollPane(com.microej.fp.engine device, FrameProvider frame) {
        super(null, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.device = device;
        this.frameHolder = frame;

        // The stored zoom is used as is until the next applyZoom call.
        zoomPercent = com.microej.fp.FrontPanelSettings.getInt("ej.fp.zoom", 100);
        interpolate = com.microej.fp.FrontPanelSettings.getBoolean("ej.fp.zoom.interpolate", false);
        fitToWindow = com.microej.fp.FrontPanelSettings.getBoolean("ej.fp.zoom.fit", false);
        showDeviceCoordinates = com.microej.fp.FrontPanelSettings.getBoolean("ej.fp.frame.coordinates", false);

        canvas = new CanvasPanel(this);
        setViewportView(canvas);
        setBackground(canvas.getBackground());
        getViewport().setBackground(canvas.getBackground());

        inputState = new com.microej.fp.MouseState();

        // Only widgets returned by the device's own iterator are checked; nested composites are
        // not searched, unlike in paintWidget.
        ArrayList adapters = new ArrayList(0);
        for (Widget widget : (Iterable<Widget>) this.device) {
            if (widget instanceof ej.fp.MouseListener) {
                adapters.add(new com.microej.fp.MouseListenerAdapter(widget));
            }
        }

        mouseAdapters = adapters;

        // Press and move listeners sit on the canvas so event coordinates are canvas-relative,
        // which handleMouse divides by the zoom ratio; the wheel listener sits on the pane itself.
        canvas.addMouseListener(this);
        canvas.addMouseMotionListener(this);
        addMouseWheelListener(this);

        canvas.addComponentListener(new CanvasResizeListener(this));
        addComponentListener(new ScrollResizeListener(this));

        deviceLabel = new JLabel(deviceText(0, 0));
        deviceLabel.setEnabled(false);
        separator = new JSeparator(JSeparator.VERTICAL);
        // The separator's height is set to the label's height so the two line up in the status
        // bar.
        Dimension size = separator.getPreferredSize();
        size.height = deviceLabel.getPreferredSize().height;
        separator.setPreferredSize(size);
        zoomLabel = new JLabel(zoomText(zoomPercent));

        // The minimum size is 10% of the device, the lowest zoom applyZoom allows; for example,
        // 480x272 gives 48x27.
        setMinimumSize(new Dimension(device.getWidth() * 10 / 100, device.getHeight() * 10 / 100));
        applyBorderedPreferredSize();
        updateCoordinateMode();
    }

    /**
     * Detaches only the three mouse listeners added in the constructor; the component listeners
     * stay attached.
     */
    final void removeCanvasListeners() {
        canvas.removeMouseListener(this);
        canvas.removeMouseMotionListener(this);
        removeMouseWheelListener(this);
    }

    /**
     * Creates the zoom actions and adds them to the toolbar. Each toggle action's SELECTED_KEY is
     * seeded from the current flag, so the buttons start in the state read from the settings.
     */
    final void addZoomControls(JToolBar toolbar) {
        ImageIcon zoomOutIcon = loadIcon("zoom_out.png");
        zoomOutAction = new ZoomOutAction(this, null, zoomOutIcon);
        zoomOutAction.putValue(Action.SHORT_DESCRIPTION, "Zoom Out");
        toolbar.add(zoomOutAction);
        ImageIcon zoom100Icon = loadIcon("zoom_100.png");
        zoom100Action = new Zoom100Action(this, null, zoom100Icon);
        zoom100Action.putValue(Action.SHORT_DESCRIPTION, "Zoom 100%");
        toolbar.add(zoom100Action);
        ImageIcon zoomInIcon = loadIcon("zoom_in.png");
        zoomInAction = new ZoomInAction(this, null, zoomInIcon);
        zoomInAction.putValue(Action.SHORT_DESCRIPTION, "Zoom In");
        toolbar.add(zoomInAction);

        ImageIcon zoomInterpolationIcon = loadIcon("zoom_interpolation.png");
        interpolationAction = new InterpolationAction(this, null, zoomInterpolationIcon);
        interpolationAction.putValue(Action.SELECTED_KEY, interpolate);
        interpolationAction.putValue(Action.SHORT_DESCRIPTION, "Interpolation");

        // setIcon and setSelectedIcon replace the action's icon, so the button shows one image
        // when off and another when on.
        JToggleButton button = new JToggleButton(interpolationAction);
        button.setFocusable(false);
        button.setIcon(loadIcon("zoom_nointerpolate.png"));
        button.setSelectedIcon(loadIcon("zoom_interpolate.png"));
        toolbar.add(button);

        ImageIcon zoomFitIcon = loadIcon("zoom_fit.png");
        fitAction = new FitAction(this, null, zoomFitIcon);
        fitAction.putValue(Action.SELECTED_KEY, fitToWindow);
        fitAction.putValue(Action.SHORT_DESCRIPTION, "Fit");

        button = new JToggleButton(fitAction);
        button.setFocusable(false);
        button.setIcon(loadIcon("zoom_nofitted.png"));
        button.setSelectedIcon(loadIcon("zoom_fitted.png"));
        toolbar.add(button);
        toolbar.addSeparator();

        ImageIcon coordinatesIcon = loadIcon("device_coordinates.png");
        deviceCoordinatesAction = new DeviceCoordinatesAction(this, null, coordinatesIcon);
        deviceCoordinatesAction.putValue(Action.SELECTED_KEY, showDeviceCoordinates);
        deviceCoordinatesAction.putValue(Action.SHORT_DESCRIPTION, "Show device coordinates");

        JToggleButton deviceButton = new JToggleButton(deviceCoordinatesAction);
        deviceButton.setFocusable(false);
        deviceButton.setIcon(loadIcon("device_nocoordinates.png"));
        deviceButton.setSelectedIcon(loadIcon("device_coordinates.png"));
        toolbar.add(deviceButton);
    }

    /**
     * Expects children 0 and 2 of statusPane to be Containers; the casts fail otherwise, and child
     * 1 is not touched.
     */
    final void attachLabels(Container statusPane) {
        Container group = (Container) statusPane.getComponent(0);
        group.add(separator);
        group.add(deviceLabel);

        group = (Container) statusPane.getComponent(2);
        group.add(zoomLabel);
    }

    private void updateDeviceLabel(int x, int y) {
        deviceLabel.setText(deviceText(x, y));
        // The text always updates, but the label is enabled only when coordinates are shown and
        // the position lies inside the device bounds.
        boolean inside = showDeviceCoordinates && x >= 0 && x < device.getWidth() && y >= 0 && y < device.getHeight();
        deviceLabel.setEnabled(inside);
        deviceLabel.repaint();
    }

    private static String deviceText(int x, int y) {
        return MessageFormat.format("Device: {0}, {1}", new Object[]{
                Integer.valueOf(x),
                Integer.valueOf(y)
        });
    }

    private void updateZoomLabel(int zoomLevel) {
        zoomLabel.setText(zoomText(zoomLevel));
        zoomLabel.repaint();
    }

    private static String zoomText(int zoomLevel) {
        return MessageFormat.format("Zoom: {0}%", new Object[]{Integer.valueOf(zoomLevel)});
    }

    /**
     * Draws the widget's skin at its absolute position and native size, then recurses into
     * composites. A failing skin is passed to handleException and its children are still painted.
     * The monitor of each child is held while that child and its subtree are painted.
     */
    private void paintWidget(Graphics graphics, Widget widget) {
        try {
            Image image = widget.getCurrentSkin();
            if (image != null) {
                graphics.drawImage((java.awt.Image) image.getRAWImage(), widget.getAbsoluteX(),
                        widget.getAbsoluteY(), widget.getAbsoluteX() + widget.getWidth(),
                        widget.getAbsoluteY() + widget.getHeight(), 0, 0, widget.getWidth(), widget.getHeight(), null);
            }
        } catch (Exception exception) {
            com.microej.fp.engine.handleException(exception);
        }

        if (widget instanceof Composite) {
            Iterator it = ((Composite) widget).iterator();
            while (it.hasNext()) {
                Widget widget1 = (Widget) it.next();
                synchronized (widget1) {
                    paintWidget(graphics, widget1);
                }
            }
        }
    }

    /**
     * Recomputes the zoom state first, then either repaints or packs the frame, depending on fit
     * mode.
     */
    final void setZoom(int zoom) {
        applyZoom(zoom);
        refreshLayout();
    }

    /**
     * Integer-division remainder; for example, 137 gives 7.
     */
    static int remainderOfTen(int value) {
        return value - value / 10 * 10;
    }

    /**
     * Raises the requested zoom to at least 10 and, in fit mode, caps it at computeFitZoom. For
     * example, a request of 250 against a fit limit of 180 yields 180. The result is stored in
     * settings before the view is updated.
     */
    private void applyZoom(int requestedZoom) {
        int clampedZoom = Math.max(requestedZoom, 10);
        if (fitToWindow) {
            clampedZoom = Math.min(clampedZoom, computeFitZoom());
        }
        com.microej.fp.FrontPanelSettings.putInt("ej.fp.zoom", clampedZoom);
        zoomPercent = clampedZoom;
        updateActionStates();
        updateZoomLabel(clampedZoom);
        updatePreferredSize();
        updateScrollIncrements();
    }

    /**
     * Zoom out stops at 10. In fit mode, zoom in stops at the frame's fit limit, and 100% is
     * disabled when the device at 100% would not fit.
     */
    final void updateActionStates() {
        zoomOutAction.setEnabled(zoomPercent > 10);
        zoomInAction.setEnabled(!fitToWindow || zoomPercent < computeFitZoom());
        zoom100Action.setEnabled(!fitToWindow || computeFitZoom() >= 100);
    }

    final void updateCoordinateMode() {
        deviceLabel.setVisible(showDeviceCoordinates);
        separator.setVisible(showDeviceCoordinates);
        if (showDeviceCoordinates) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        } else {
            canvas.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * In fit mode the zoom follows the canvas's current size; otherwise only the scroll steps are
     * recomputed.
     */
    final void updateFitZoom() {
        if (fitToWindow) {
            applyZoom(canvasFitZoom());
            canvas.repaint();
        } else {
            updateScrollIncrements();
        }
        updatePreferredSize();
    }

    /**
     * Clearing the preferred size in fit mode stops the canvas from being pinned to the zoomed
     * device size; otherwise the zoomed size makes the viewport scroll when the device is larger.
     */
    private void updatePreferredSize() {
        if (fitToWindow) {
            canvas.setPreferredSize(null);
        } else {
            canvas.setPreferredSize(getZoomedSize());
        }
        canvas.revalidate();
    }

    /**
     * In fit mode, resizes this pane to the zoomed device plus border and packs the frame, so the
     * window follows the zoom.
     */
    final void refreshLayout() {
        if (!fitToWindow) {
            repaint();
        } else {
            JFrame container = frameHolder.getFrame();
            applyBorderedPreferredSize();
            container.pack();
        }
    }

    /**
     * For example, a 100x50 device at 200% with 1-pixel insets on each side gives 202x102.
     */
    private void applyBorderedPreferredSize() {
        Dimension size = getZoomedSize();
        Insets insets = getBorder().getBorderInsets(canvas);
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;
        setPreferredSize(size);
    }

    /**
     * Largest zoom at which the device fits when the frame is at its maximum size. The space the
     * frame keeps around this pane (offset on the left and top, remainder on the right and bottom)
     * and the border are subtracted, then the aspect ratio is applied. For example, a 400x200
     * device with 1000x800 available gives min(1000/2, 800) = 500, so the zoom is 500*100/200 =
     * 250. The cast truncates.
     */
    private int computeFitZoom() {
        JFrame container = frameHolder.getFrame();
        Point location = SwingUtilities.convertPoint(this, getLocation(), container);
        int leftInset = location.x;
        int topInset = location.y;
        int deltaX = container.getWidth() - getWidth() - leftInset;
        int deltaY = container.getHeight() - getHeight() - topInset;
        Insets insets = getBorder().getBorderInsets(canvas);
        int availableWidth = container.getMaximumSize().width - leftInset - deltaX - insets.left - insets.right;
        int availableHeight = container.getMaximumSize().height - topInset - deltaY - insets.top - insets.bottom;
        double fittedHeight = Math.min(availableWidth / (device.getWidth() / (double) device.getHeight()), availableHeight);
        return (int) (fittedHeight * 100.0D / device.getHeight());
    }

    /**
     * The range is how far the canvas exceeds the pane. The unit step is about 1/30 of it and the
     * block step about 1/10, never below 20 pixels. For example, a 1600-wide canvas in a 400-wide
     * pane gives steps of 40 and 120; a negative range gives 20.
     */
    final void updateScrollIncrements() {
        int horizontalRange = canvas.getWidth() - getWidth();
        JScrollBar horizontalBar = getHorizontalScrollBar();
        horizontalBar.setUnitIncrement(scrollIncrement(horizontalRange, 30));
        horizontalBar.setBlockIncrement(scrollIncrement(horizontalRange, 10));
        int verticalRange = canvas.getHeight() - getHeight();
        JScrollBar verticalBar = getVerticalScrollBar();
        verticalBar.setUnitIncrement(scrollIncrement(verticalRange, 30));
        verticalBar.setBlockIncrement(scrollIncrement(verticalRange, 10));
    }

    private static int scrollIncrement(int extent, int divisor) {
        return Math.max(20, extent / divisor);
    }

    private ImageIcon loadIcon(String fileName) {
        return new ImageIcon(getClass().getClassLoader().getResource("images/" + fileName));
    }

    /**
     * Clicks are ignored; presses and releases are forwarded on their own.
     */
    public final void mouseClicked(MouseEvent event) {
    }

    /**
     * The button is recorded before the adapters are notified, so they see the updated state. The
     * position is not refreshed here, so the last move or drag position is used.
     */
    public final void mousePressed(MouseEvent event) {
        int button = event.getButton();
        inputState.press(button);
        Iterator it = mouseAdapters.iterator();
        while (it.hasNext()) {
            ((com.microej.fp.MouseListenerAdapter) it.next()).pressed(inputState, button);
        }
    }

    public final void mouseReleased(MouseEvent event) {
        int button = event.getButton();
        inputState.release(button);
        Iterator it = mouseAdapters.iterator();
        while (it.hasNext()) {
            ((com.microej.fp.MouseListenerAdapter) it.next()).released(inputState, button);
        }
    }

    public final void mouseEntered(MouseEvent event) {
        handleMouse(event);
    }

    public final void mouseExited(MouseEvent event) {
        handleMouse(event);
    }

    /**
     * The position is updated first, so adapters receive the drag at the new location.
     */
    public final void mouseDragged(MouseEvent event) {
        handleMouse(event);
        Iterator it = mouseAdapters.iterator();
        while (it.hasNext()) {
            ((com.microej.fp.MouseListenerAdapter) it.next()).dragged(inputState);
        }
    }

    public final void mouseMoved(MouseEvent event) {
        handleMouse(event);
        Iterator it = mouseAdapters.iterator();
        while (it.hasNext()) {
            ((com.microej.fp.MouseListenerAdapter) it.next()).moved(inputState);
        }
    }

    /**
     * The position is not refreshed; adapters get the event's button and its wheel rotation.
     */
    public final void mouseWheelMoved(MouseWheelEvent event) {
        Iterator it = mouseAdapters.iterator();
        while (it.hasNext()) {
            ((com.microej.fp.MouseListenerAdapter) it.next()).wheelMoved(inputState, event.getButton(), event.getWheelRotation());
        }
    }

    /** Converts the event position to device coordinates and notifies the adapters. */
    private void handleMouse(MouseEvent event) {
        // Canvas pixels are divided by the zoom ratio and truncated toward zero. For example, at
        // 250% x=101 gives 40.4, so 40. On exit, small negative positions also truncate to 0, so
        // -1 becomes 0.
        double zoomRatio = zoomPercent / 100.0D;
        int deviceX = (int) (event.getX() / zoomRatio);
        int deviceY = (int) (event.getY() / zoomRatio);
        inputState.moveTo(deviceX, deviceY);
        Iterator it = mouseAdapters.iterator();
        while (it.hasNext()) {
            ((com.microej.fp.MouseListenerAdapter) it.next()).positionChanged(inputState);
        }

        updateDeviceLabel(deviceX, deviceY);
    }

    /**
     * Dimension.setSize(double, double) rounds up; for example, a width of 333 at 150% gives
     * 499.5, so 500.
     */
    final Dimension getZoomedSize() {
        return zoomedSize(device.getWidth(), device.getHeight());
    }

    private Dimension zoomedSize(double originalWidth, double originalHeight) {
        Dimension size = new Dimension();
        size.setSize(scale(originalWidth), scale(originalHeight));
        return size;
    }

    private double scale(double value) {
        return value * zoomPercent / 100.0D;
    }

    /**
     * Unlike computeFitZoom, this uses the canvas's current size and rounds instead of truncating.
     */
    private int canvasFitZoom() {
        return fitZoomFor(canvas.getSize());
    }

    /**
     * For example, an 800x600 canvas and a 400x200 device give min(800/2, 600) = 400, so the zoom
     * is 400*100/200 = 200.
     */
    private int fitZoomFor(Dimension container) {
        double ratio = device.getWidth() / (double) device.getHeight();
        double fittedHeight = Math.min(container.getWidth() / ratio, container.getHeight());
        return (int) Math.round(fittedHeight * 100.0D / device.getHeight());
    }

    /**
     * Treats the arguments as device coordinates. The size is padded by half a pixel and scaled
     * (rounded up by Dimension), the origin is scaled and floored, and the border offset is added.
     * For example, at 150% (3,3,10,10) becomes origin (4,4) and size 16x16.
     */
    public final void repaint(int x, int y, int width, int height) {
        Insets borderInsets = getBorder().getBorderInsets(canvas);
        Rectangle area = new Rectangle(zoomedSize(width + 0.5F, height + 0.5F));
        area.setLocation((int) Math.floor(scale(x)), (int) Math.floor(scale(y)));
        super.repaint(borderInsets.left + area.x, borderInsets.top + area.y, area.width, area.height);
    }

    /** Renders the device into an offscreen image and draws it scaled to the current zoom. */
    static void paintCanvas(ZoomScrollPane pane, Graphics graphics) {
        Composite root = pane.device;
        BufferedImage image = new BufferedImage(root.getWidth(), root.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics offscreen = image.getGraphics();
        ((Graphics2D) offscreen).setBackground(pane.getBackground());
        offscreen.clearRect(0, 0, image.getWidth(), image.getHeight());
        pane.paintWidget(offscreen, pane.device);
        offscreen.dispose();
        HashMap hints = new HashMap(1);
        hints.put(RenderingHints.KEY_INTERPOLATION,
                pane.interpolate ? RenderingHints.VALUE_INTERPOLATION_BILINEAR
                        : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        ((Graphics2D) graphics).addRenderingHints(hints);
        ((Graphics2D) graphics).setBackground(pane.getBackground());
        graphics.clearRect(0, 0, pane.canvas.getWidth(), pane.canvas.getHeight());
        Dimension size = pane.getZoomedSize();
        graphics.drawImage(image, 0, 0, size.width, size.height, ((Graphics2D) graphics).getBackground(), null);
    }

    /** Steps down to the previous multiple of ten. */
    static void zoomOut(ZoomScrollPane pane) {
        int zoom = pane.zoomPercent;
        int remainder = remainderOfTen(zoom);
        if (remainder == 0) {
            zoom -= 10;
        } else {
            zoom -= remainder;
        }
        pane.setZoom(zoom);
    }

    static void zoom100(ZoomScrollPane pane) {
        pane.setZoom(100);
    }

    /** Steps up to the next multiple of ten. */
    static void zoomIn(ZoomScrollPane pane) {
        int zoom = pane.zoomPercent;
        int remainder = remainderOfTen(zoom);
        if (remainder == 0) {
            zoom += 10;
        } else {
            zoom += 10 - remainder;
        }
        pane.setZoom(zoom);
    }

    /**
     * Only repaints; the size and the zoom do not change.
     */
    static void setInterpolate(ZoomScrollPane pane, boolean enabled) {
        com.microej.fp.FrontPanelSettings.putBoolean("ej.fp.zoom.interpolate", enabled);
        pane.interpolate = enabled;
        pane.canvas.repaint();
    }

    /**
     * The flag is set first because updateActionStates, updateFitZoom and refreshLayout all read
     * it; refreshLayout then packs the frame in fit mode.
     */
    static void setFitToWindow(ZoomScrollPane pane, boolean enabled) {
        com.microej.fp.FrontPanelSettings.putBoolean("ej.fp.zoom.fit", enabled);
        pane.fitToWindow = enabled;
        pane.updateActionStates();
        pane.updateFitZoom();
        pane.refreshLayout();
    }

    static void setShowDeviceCoordinates(ZoomScrollPane pane, boolean enabled) {
        com.microej.fp.FrontPanelSettings.putBoolean("ej.fp.frame.coordinates", enabled);
        pane.showDeviceCoordinates = enabled;
        pane.updateCoordinateMode();
    }

}
