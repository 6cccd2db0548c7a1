/*
 * Empty DefaultObj subclass that declares no fields or methods of its own.
 */
package br.com.evtetix.passenger.drivermachine.obj.json;

import br.com.evtetix.passenger.drivermachine.obj.DefaultObj;

public class ModeloObj extends DefaultObj {

}
