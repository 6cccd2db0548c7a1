package br.com.evtetix.passenger.drivermachine.obj.json;

import java.io.Serializable;

/**
 * One validation error of a reply: {"field": "...", "message": "..."}. toString gives the message,
 * as DefaultObj.getErrorMessage concatenates the objects.
 */
public class ValidationErrors implements Serializable {
	private String field;
	private String message;

	public String getField() {
		return field;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
