package calrarel;

import javax.microedition.midlet.MIDlet;

/**
 * Base of the project's MIDlets, so the harness can stand between them and the host's MIDlet.
 */
public abstract class FakeMIDlet extends MIDlet {
}
