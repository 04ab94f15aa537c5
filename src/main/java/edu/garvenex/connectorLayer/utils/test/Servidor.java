/*
 * Runs a command-line server that listens for serialized objects and prints whatever its Listener
 * reports. The callbacks below receive the Listener's events: messages with their session id,
 * errors and closed sessions.
 */
package edu.garvenex.connectorLayer.utils.test;

import edu.garvenex.connectorLayer.application.ApplicationHandler;
import edu.garvenex.connectorLayer.listener.Listener;

public class Servidor implements ApplicationHandler {
	private Listener listener;
	
	
	public Servidor() {
		this.listener = new Listener(this);
	}
	public Servidor(int timeout) {
		this.listener = new Listener(this, timeout);
	}
	
	public Listener getListener(){
		return (listener);
	}
	
	
	public static void main(String args[]){
		// A one-second timeout makes the Listener close any session idle that long; binding
		// without a port takes the first free one from STARTING_PORT.
		Servidor s = new Servidor(1);
		s.getListener().bindConnection();
		System.out.println("Inicializado servidor en puerto " + s.getListener().getPort());
		
	}


	@Override
	public void messageReceived(Object mes) {
		System.out.println("[S]recibe:"+mes);
		
	}
	@Override
	public void messageReceived(String id, Object mes){
		System.out.println("[S,"+id+"]recibe:"+mes.getClass()+"->"+mes+" de ");
	}

	
	@Override
	public void error(long id, Exception exception) {
		System.out.println("[S]Error en "+id+":"+exception.getMessage());
		
	}
	
	@Override
	public void sessionClosed(String id) {
		System.out.println("[S]Sesion cerrada "+id);
		
	}
}
