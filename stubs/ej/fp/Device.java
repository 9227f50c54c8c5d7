/* Stand-in for the front-panel framework's device, which can't be had here: the root composite. */
package ej.fp;

public class Device extends Composite {

    public Device(int width, int height, Image skin) {
        super(0, 0, width, height, skin);
    }
}
