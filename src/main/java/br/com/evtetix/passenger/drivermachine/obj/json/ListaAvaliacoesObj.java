package br.com.evtetix.passenger.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Holder of AvaliacaoJson, a rated ride handed to MinhasAvaliacoesDetalheActivity.
 */
public class ListaAvaliacoesObj {

	public static class AvaliacaoJson implements Serializable {
		private String id;

		public String getId() {
			return id;
		}
	}
}
