package com.brasanex.app.fragment;

/**
 * The lamp's on/off switch state as the control screens report it.
 */
public class ControlState {
    /** True while the lamp's switch was last reported on. */
    private static boolean switchOn = false;

    /** The switch was toggled on a control screen. */
    static void onSwitchToggled(FragmentRouter router) {
        // Flips the stored state, so a toggle reported twice ends where it started.
        switchOn = !switchOn;
    }

    /** A colour or brightness was sent, which turns the switch off. */
    static void onColorSet(FragmentRouter router) {
        switchOn = false;
    }
}
