package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

/**
 * Login flow of the self-service login; its id goes back with the login itself.
 */
public class ShadowLoginFlowObj extends DefaultObj {
	private String id;

	public String getId() {
		return id;
	}
}
