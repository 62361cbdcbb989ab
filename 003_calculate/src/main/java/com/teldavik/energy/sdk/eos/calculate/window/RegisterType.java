/*
 * Three constants, Window, OnChange and OnTime, stored in RegisterInfo as its register type.
 */
package com.teldavik.energy.sdk.eos.calculate.window;

import java.io.Serializable;

public enum RegisterType implements Serializable {
    Window,
    OnChange,
    OnTime
}
