/*
 * Holds the three inputs of a login request as transient Strings, with flowId taken from a
 * ShadowLoginFlowObj fetched first; there is no response field.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Self-service login request (flow id, identifier, password); the reply is only parsed.
 */
public class ShadowLoginObj extends DefaultObj {
	private transient String flowId;
	private transient String identifier;
	/**
	 * The password stays in a plain String field for the object's lifetime; transient keeps it out
	 * of serialization that honours the modifier.
	 */
	private transient String password;

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getPassword() {
		return password;
	}
}
