package prinomex;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/** Turns fit to window on and off with its toggle button. */
final class FitAction extends AbstractAction {
    private final transient ZoomScrollPane pane;

    FitAction(ZoomScrollPane pane, String name, Icon icon) {
        super(name, icon);
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent event) {
        ZoomScrollPane.setFitToWindow(pane, Boolean.TRUE.equals(getValue(Action.SELECTED_KEY)));
    }
}
