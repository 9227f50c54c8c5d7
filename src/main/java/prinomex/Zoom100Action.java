/*
 * Toolbar action that resets the pane's zoom through ZoomScrollPane.zoom100 on each click; the
 * event itself is not read.
 */
package prinomex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/** Sets the zoom to 100%. */
final class Zoom100Action extends AbstractAction {
    private final transient ZoomScrollPane pane;

    Zoom100Action(ZoomScrollPane pane, String name, Icon icon) {
        super(name, icon);
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent event) {
        ZoomScrollPane.zoom100(pane);
    }
}
