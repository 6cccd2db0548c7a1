package br.com.evtetix.passenger.drivermachine.obj.enumerator;

import br.com.evtetix.passenger.drivermachine.util.Util;

/**
 * Enum que guarda os tipos de relacionamento entre o passageiro e o favorito/bloqueado, e a
 * letra (char) correspondente a cada tipo de relacionamento.
 */
public enum TipoRelacionamentoEnum {
    BLOQUEADO("B"),
    REMOVER_MARCACAO("N"),
    FAVORITO("F");

    private String tpRel;

    TipoRelacionamentoEnum(String tpRel){
        this.tpRel =  tpRel;
    }

    public String getData() {
        return tpRel;
    }

    /**
     * Only the first character is checked, case-insensitively, so "f" or "Favorito" both count.
     * Input that Util.ehVazio treats as empty returns false before substring runs.
     */
    public static boolean isFavorito(String oFavorito) {
        if (Util.ehVazio(oFavorito)) {
            return false;
        }
        String firstCharFavorito = oFavorito.substring(0, 1);
        return FAVORITO.tpRel.equals(firstCharFavorito.toUpperCase());
    }

    /**
     * Same first-letter, case-insensitive rule, matched against the blocked letter "B".
     */
    public static boolean isBloqueado(String oBloqueado) {
        if (Util.ehVazio(oBloqueado)) {
            return false;
        }
        String firstCharBloqueado = oBloqueado.substring(0, 1);
        return BLOQUEADO.tpRel.equals(firstCharBloqueado.toUpperCase());
    }
}
