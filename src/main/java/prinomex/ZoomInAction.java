/*
 * Toolbar action that steps the pane's zoom up through ZoomScrollPane.zoomIn on each click; the
 * event itself is not read.
 */
package prinomex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/** Steps the zoom up. */
final class ZoomInAction extends AbstractAction {
    private final transient ZoomScrollPane pane;

    ZoomInAction(ZoomScrollPane pane, String name, Icon icon) {
        super(name, icon);
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent event) {
        ZoomScrollPane.zoomIn(pane);
    }
}
