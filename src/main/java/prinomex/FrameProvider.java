package prinomex;

import javax.swing.JFrame;

/** Gives the frame that fit mode measures and re-packs. */
interface FrameProvider {

    JFrame getFrame();
}
