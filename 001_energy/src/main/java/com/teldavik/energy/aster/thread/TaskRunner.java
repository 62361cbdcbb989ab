/*
 * Controls a runner: wake it up, or shut it down with or without a timeout value.
 */
package com.teldavik.energy.aster.thread;

public interface TaskRunner {

    public void wakeup() throws InterruptedException;

    public void shutdown() throws InterruptedException;

    public void shutdown(long timeout) throws InterruptedException;

}
