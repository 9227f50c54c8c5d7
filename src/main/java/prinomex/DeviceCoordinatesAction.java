/*
 * Toolbar toggle action that hands its button's selected state to the pane's device-coordinates
 * setting on each click.
 */
package prinomex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/** Shows and hides the device coordinates with its toggle button. */
final class DeviceCoordinatesAction extends AbstractAction {
    private final transient ZoomScrollPane pane;

    DeviceCoordinatesAction(ZoomScrollPane pane, String name, Icon icon) {
        super(name, icon);
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent event) {
        // An unset SELECTED_KEY gives null, which Boolean.TRUE.equals reads as off.
        ZoomScrollPane.setShowDeviceCoordinates(pane, Boolean.TRUE.equals(getValue(Action.SELECTED_KEY)));
    }
}
