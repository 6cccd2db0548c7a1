package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Latest milestone of a ride (registro = RegistroCorridaEnum data) with its name in pt/en/es.
 */
public class RegistroCorridaObj implements Serializable {
	private String registro;
	private String nome;
	private String nome_en;
	private String nome_es;

	public String getRegistro() {
		return registro;
	}

	/**
	 * The name in the device language.
	 */
	public String getNomeCorreto() {
		return Util.getMessageFromIdioma(nome, nome_en, nome_es);
	}
}
