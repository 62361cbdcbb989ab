/*
 * Checked exception holding just a message; its constructor attaches no cause.
 */
package com.teldavik.energy.eos.exception;

public class InvalidAppIdException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public InvalidAppIdException(String msg){
		super(msg);
	}
}
