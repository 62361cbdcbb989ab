/*
 * Two constants, Device and Site, stored in RegisterInfo as its level.
 */
package com.teldavik.energy.sdk.eos.calculate.window;

public enum Level {
    Device,
    Site
}
