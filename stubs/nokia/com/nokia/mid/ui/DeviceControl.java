package com.nokia.mid.ui;

/**
 * Stand-in for the phone maker's device API, which no registry serves. The emulator has no
 * backlight to set, so setLights does nothing.
 */
public class DeviceControl {

    public static void setLights(int light, int level) {
    }
}
