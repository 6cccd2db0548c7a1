package br.com.evtetix.passenger.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Holder of CorridaJson, the element type of CorridasDisponiveisTaxiObj's lists.
 */
public class CorridasDisponiveisObj {

	public static class CorridaJson implements Serializable {
	}
}
