/*
 * An unchecked exception for bad JSON that carries only a message.
 */
package com.prinerex.exception;

public class ParseJsonException extends IllegalArgumentException {
	private static final long serialVersionUID = 4354647978961792602L;

	public ParseJsonException(String msg) {
		super(msg);
	}
	
}
