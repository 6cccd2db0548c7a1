/*
 * Process-wide holder for the last received array of CorridaJson entries, reached through
 * getInstance, which creates the single instance on its first call. apagar resets the array to
 * null, so readers of getCorridasJson must handle null both before any set and after clearing.
 */
package br.com.evtetix.passenger.drivermachine.obj.telas;

import br.com.evtetix.passenger.drivermachine.obj.json.CorridasDisponiveisObj;

import java.io.Serializable;

public class CorridasDisponiveisTaxiObj implements Serializable {

    private static final long serialVersionUID = -7504958629926300161L;

    // Singleton
    private static CorridasDisponiveisTaxiObj instance;

    public void apagar() {
        setCorridasJson(null);
    }

    public static CorridasDisponiveisTaxiObj getInstance() {
        if (instance == null) {
            instance = new CorridasDisponiveisTaxiObj();
        }
        return instance;
    }

    /** @serial */
    private CorridasDisponiveisObj.CorridaJson[] corridasJson;

    public CorridasDisponiveisObj.CorridaJson[] getCorridasJson() {
        return corridasJson;
    }

    /**
     * The array reference is stored as given, not copied, so later changes to the caller's array
     * show through here.
     */
    public void setCorridasJson(CorridasDisponiveisObj.CorridaJson[] corridasJson) {
        this.corridasJson = corridasJson;
    }

}
