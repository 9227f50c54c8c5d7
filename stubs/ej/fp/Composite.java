/* Stand-in for the front-panel framework's composite, which can't be had here: a widget holding child widgets. */
package ej.fp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Composite extends Widget implements Iterable<Widget> {
    private final List<Widget> children = new ArrayList<Widget>();

    public Composite(int x, int y, int width, int height, Image skin) {
        super(x, y, width, height, skin);
    }

    public void add(Widget child) {
        child.parent = this;
        children.add(child);
    }

    public Iterator<Widget> iterator() {
        return children.iterator();
    }
}
