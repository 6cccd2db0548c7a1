/*
 * Caches one photo byte array in a single lazily created shared instance, tagged with the
 * taxista_id it was stored for. getFoto returns the bytes only when asked for that same id and
 * null for any other. apagar stores null with id 0, so a lookup for 0 afterwards also yields null.
 */
package br.com.evtetix.passenger.drivermachine.obj.telas;

import java.io.Serializable;

public class FotoClienteBufferObj implements Serializable {

    private static final long serialVersionUID = -8092187617487123005L;

    // Singleton
    private static FotoClienteBufferObj instance;

    public void apagar() {
        setFoto(null, 0);
    }

    public static FotoClienteBufferObj getInstance() {
        if (instance == null) {
            instance = new FotoClienteBufferObj();
        }
        return instance;
    }

    /** @serial */
    private byte[] foto;

    /** @serial */
    private int taxista_id;

    public byte[] getFoto(int taxista_id) {
        if (this.taxista_id != taxista_id) {
            return null;
        }
        return foto;
    }

    /**
     * Photo and id are replaced together, so a lookup can never pair one driver's id with
     * another's bytes.
     */
    public void setFoto(byte[] foto, int taxista_id) {
        this.foto = foto;
        this.taxista_id = taxista_id;
    }

}
