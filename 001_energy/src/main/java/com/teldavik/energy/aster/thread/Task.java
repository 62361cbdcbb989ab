/*
 * A unit of work with one step, iterate, which returns a boolean.
 */
package com.teldavik.energy.aster.thread;

public interface Task {

    public boolean iterate();

}
