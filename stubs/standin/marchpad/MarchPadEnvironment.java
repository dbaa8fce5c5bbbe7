/*
 * Stand-in for a Drasanor march pad (a USB dance mat, which this machine has not): a JInput
 * environment plug-in, made as the program's own AWTEnvironmentPlugin is, whose one controller
 * carries a name that ipas.equipment.MarchPad looks for and the ten buttons it reads, in the order
 * of its cell map. A button reads pressed while its key is held in the player's windows: the
 * digit that ipas.equipment.KeyPad maps to the same cell (4 left, 2 down, 8 up, 6 right, 1, 3, 7,
 * 9 the corners); the two centre cells, which the keypad has not, are 5 (left) and 0 (right).
 * JInput offers it only to a start that names it in its plug-in property:
 * -Djinput.plugins=standin.marchpad.MarchPadEnvironment
 */
package standin.marchpad;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;
import net.java.games.util.plugins.Plugin;

public class MarchPadEnvironment extends ControllerEnvironment implements Plugin {

    /** The key of each button, in MarchPad's order: left, down, up, right, down left, down right,
     *  up left, up right, centre right, centre left. */
    static final String KEYS = "4286137905";

    /** The digits held down in the player's windows; a window losing the focus lets all go. */
    static final boolean[] held = new boolean[10];

    private final Controller[] controllers = new Controller[] { new Pad() };

    public MarchPadEnvironment() {
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                if (e.getID() == WindowEvent.WINDOW_LOST_FOCUS)
                    Arrays.fill(held, false);
                else if (e.getID() == KeyEvent.KEY_PRESSED || e.getID() == KeyEvent.KEY_RELEASED) {
                    char key = ((KeyEvent) e).getKeyChar();
                    if (key >= '0' && key <= '9')
                        held[key - '0'] = e.getID() == KeyEvent.KEY_PRESSED;
                }
            }
        }, AWTEvent.KEY_EVENT_MASK | AWTEvent.WINDOW_FOCUS_EVENT_MASK);
    }

    public Controller[] getControllers() {
        return controllers;
    }

    public boolean isSupported() {
        return true;
    }

    static class Pad extends AbstractController {
        Pad() {
            super("Drasanor DDR March Pad (keyboard stand-in)", buttons(), new Controller[0], new Rumbler[0]);
        }

        /**
         * Nothing ever reaches the event queue, unlike a JInput device, which reports each change
         * there; key presses show only in polled values.
         */
        protected boolean getNextDeviceEvent(Event event) {
            return false;
        }

        static Component[] buttons() {
            Component.Identifier.Button[] ids = { Component.Identifier.Button._0, Component.Identifier.Button._1,
                Component.Identifier.Button._2, Component.Identifier.Button._3, Component.Identifier.Button._4,
                Component.Identifier.Button._5, Component.Identifier.Button._6, Component.Identifier.Button._7,
                Component.Identifier.Button._8, Component.Identifier.Button._9 };
            Component[] buttons = new Component[ids.length];
            for (int i = 0; i < ids.length; i++)
                buttons[i] = new Cell(ids[i], KEYS.charAt(i) - '0');
            return buttons;
        }
    }

    /** One button of the pad: 1 while its key is held, else 0. */
    static class Cell extends AbstractComponent {
        private final int key;

        Cell(Component.Identifier.Button id, int key) {
            super("Key " + key, id);
            this.key = key;
        }

        protected float poll() {
            return held[key] ? 1f : 0f;
        }

        public boolean isRelative() {
            return false;
        }
    }
}
