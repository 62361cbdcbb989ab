/*
 * Checked exception that carries only a message string, no cause.
 */
package com.teldavik.energy.eos.exception;

public class EOSClientException extends Exception{

    private static final long serialVersionUID = 1L;

    public EOSClientException(String msg){
        super(msg);
    }
}
