package edu.garvenex.connectorLayer.utils.test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase que se usa para hacer las pruebas del protocolo.
 * Envia una ArrayList de 30 cadenas.
 */
public class MessageTest  implements Serializable {
	/**
	 * Both sides must keep this value, or deserializing instances fails.
	 */
	private static final long serialVersionUID = -4920559557666201251L;
	private List<String> str = new ArrayList<String>();
	
	public MessageTest(){
		// Fills the list with the strings "0" to "29".
		for (int i=0;i<30;i++){
			str.add(String.valueOf(i));
		}
	}
	public List<String> getList(){
		return (str);
	}
}
