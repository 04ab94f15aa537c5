/*
 * Runs a command-line client that sends five text messages to a local listener over one session.
 * The Sender is built with this object as its handler, so replies, errors and closures come back
 * through the printing callbacks below. The first send opens the session and yields its id, which
 * the later sends reuse.
 */
package edu.garvenex.connectorLayer.utils.test;

import edu.garvenex.connectorLayer.application.ApplicationHandler;
import edu.garvenex.connectorLayer.listener.Listener;
import edu.garvenex.connectorLayer.sender.Sender;

import java.util.Calendar;

public class Cliente implements ApplicationHandler {
	Sender cliente;
	public Cliente() {
		this.cliente = new Sender(this);
	}
	
	@Override
	public void messageReceived(Object mes){
		System.out.println("[C]recibe:"+mes);
	}
	
	@Override
	public void messageReceived(String id, Object mes){
		System.out.println("[C]recibe:"+mes+" de "+id);
		// The id is the sender's session id as decimal text; parsing it back lets any reply close
		// that session.
		cliente.closeSession(Long.parseLong(id));
	}
	
	@Override
	public void error(long id, Exception exception) {
		System.out.println("[C]Error en "+id+": "+exception.getMessage());
	}
	@Override
	public void sessionClosed(String id) {
		System.out.println("[C]Sesion cerrada "+id);
		
	}
	
	public static void main(String args[]) throws InterruptedException{
		Cliente c = new Cliente();
		long id=-1;
		
		id = c.getCliente().sendMessage("[]Pri>"+Calendar.getInstance().getTime(), Sender.Mode.MAINTAIN, "127.0.0.1", Listener.STARTING_PORT);
		c.getCliente().answerSession(id, "["+id+"]Pri>"+Calendar.getInstance().getTime() + "Segundo envio");
		c.getCliente().answerSession(id, "["+id+"]Pri>"+Calendar.getInstance().getTime() + "Tercero envio");
		c.getCliente().answerSession(id, "["+id+"]Pri>"+Calendar.getInstance().getTime() + "Cuarto envio");
		c.getCliente().answerSession(id, "["+id+"]Pri>"+Calendar.getInstance().getTime() + "Quinto envio");
	}
	/**
	 * @return the cliente
	 */
	public Sender getCliente() {
		return cliente;
	}

}
