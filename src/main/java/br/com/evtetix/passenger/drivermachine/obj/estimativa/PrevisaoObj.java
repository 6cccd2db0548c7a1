/*
 * Holds a time and distance estimate in two forms: the raw numbers and the display strings made
 * from them, plus an optional error message. The raw setters are the only way to set the display
 * strings, so each pair is updated together.
 */
package br.com.evtetix.passenger.drivermachine.obj.estimativa;

import android.content.Context;

import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class PrevisaoObj implements Serializable {
    private static final long serialVersionUID = 3596151456809057218L;

    private String tempo;
    private String distancia;
    private String erro;

    private Integer time;
    private Double distance;

    /**
     * Formats the number as text through Util.formataTempo, which receives String.valueOf(time); a
     * null Integer therefore arrives there as "null".
     */
    public void setRawTempo(Context ctx, Integer time) {
        this.time = time;
        tempo = Util.formataTempo(ctx, String.valueOf(time));
    }

    public void setRawDistancia(Double distance) {
        this.distance = distance;
        distancia = Util.getDistanciaFormatada(distance);
    }

    public Double getRawDistancia() {
        return this.distance;
    }

    public Integer getRawTempo() {
        return this.time;
    }

    public String getDistancia() {
        return distancia;
    }

    public String getTempo() {
        return tempo;
    }

    public String getErro() {
        return erro;
    }

    /**
     * Set on its own, with no link to the time and distance values.
     */
    public void setErro(String erro) {
        this.erro = erro;
    }
}
