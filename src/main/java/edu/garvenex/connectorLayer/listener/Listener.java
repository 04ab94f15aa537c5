package edu.garvenex.connectorLayer.listener;

import edu.garvenex.connectorLayer.application.ApplicationHandler;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.util.AvailablePortFinder;

public class Listener{
	public enum Status{
		OK,//Listener connected and listening
		ERROR,//There was an error when trying to connect
		FREE,
		IN_USE
	}
	
	/**
	 * Seconds. Each accepted session gets this as its idle time and is closed once neither reads
	 * nor writes happen for that long.
	 */
	private final static int TIMEOUT_SESSION = 10;//by default, 10 seconds idle
	private ApplicationHandler aplicationHandler;
	/*
	 *  First port tried when looking for a free one to listen on.
	 */
	public static int STARTING_PORT = 9000;
	/*
	 *  Classes that may be received, as patterns with '*'; add those of the application.
	 */
	public static String[] ACCEPTED_CLASSES = {"edu.garvenex.connectorLayer.*", "java.util.ArrayList"};
	private int port;
	private long id;
	/**
	 * Counter shared by all listeners. Each new listener takes the current value as its id, and
	 * error() receives that id for bind failures.
	 */
	private static long ID = 0; 
	private int sessionTimeout;
	
	//Acceptor of incoming connections
	SocketAcceptor acceptor;
	
	/**
	 * Listener
	 * Activate the Listener for a type of connection
	 */
	public Listener(ApplicationHandler aplicationHandler){
		this(aplicationHandler, TIMEOUT_SESSION);
	}
	public Listener(ApplicationHandler aplicationHandler, int sessionTimeout){
		this.aplicationHandler = aplicationHandler;
		this.id = ID; ID++;
		this.sessionTimeout = sessionTimeout;
	}
	
	/**
	 * 
	 * bindConnection
	 * @return status
	 */
	public Status bindConnection() {
		// Starts from the first free port at or above STARTING_PORT: 9000, or 9001 if 9000 is
		// taken.
		int nextPort = AvailablePortFinder.getNextAvailable(STARTING_PORT);
		return bindConnection(nextPort);
	}
	public Status bindConnection(int port){
		// If the port is taken, no acceptor is created or disposed, and the failure reaches
		// error().
		if(AvailablePortFinder.available(port)){
			// The port is recorded before binding, so getPort returns it even when the bind below
			// fails.
			this.port = port;
			//Acceptor
			if (acceptor != null)
				acceptor.dispose();
			// Any earlier acceptor was disposed just above, so a repeated bind starts with a new
			// acceptor and filter chain.
			acceptor = new NioSocketAcceptor();
			acceptor.getFilterChain().addLast("logger", new LoggingFilter() );
			ObjectSerializationCodecFactory serializationCodec = new ObjectSerializationCodecFactory();
			// Only classes matching these patterns are deserialized; other objects fail in
			// decoding.
			serializationCodec.accept(ACCEPTED_CLASSES);
			// Added after the logger, so incoming data passes the logger before it is decoded.
			acceptor.getFilterChain().addLast("codec",new ProtocolCodecFilter(serializationCodec));
			/*
			 * Deal with the connections
			 */
			ListenerHandler listenerHandler = new ListenerHandler(this);
			// The handler must be set before bind, or accepted sessions have no handler.
			acceptor.setHandler(listenerHandler);
			try{
				acceptor.bind(new InetSocketAddress(port));
			}catch(IOException e){
				//Connection error
				acceptor.dispose();
				aplicationHandler.error(this.id, e);
				return Status.ERROR;
			}
		}else{
			//Exception: This port is already in use.
			Exception e = new Exception("Port is already in use: "+ port);
			aplicationHandler.error(this.id, e);
			return (Status.ERROR);
		}
		return (Status.OK);
	}
	
	/**
	 * @return the aplicationHandler
	 */
	public ApplicationHandler getAplicationHandler() {
		return aplicationHandler;
	}
	
	/**
	 * unbindConnection
	 * Unaccept (unbind) connections in the server
	 */
	public Status unbindConnection() {
		
		// Needs an earlier bindConnection; until then the acceptor is null.
		acceptor.unbind();
		acceptor.dispose();
		return Status.OK;
	}
	
	/**
	 * answerSession
	 * Send those to the session id
	 * @param id		Identifier of the session to be answered
	 * @param mes		Object that you send 
	 */
	public void answerSession(long id, Object mes) {
		// Ids are MINA session ids, the numbers messageReceived and sessionClosed pass as strings.
		IoSession session = this.acceptor.getManagedSessions().get(id);
		if (session!=null){
			if (session.isConnected())
				session.write(mes);
			else{
				Exception e = new Exception("Session is already closed");
				aplicationHandler.error(id, e);
			}
		}else{
			Exception e = new Exception("Session does not exit");
			aplicationHandler.error(id, e);
		}
	}
	
	/**
	 * closeSession
	 * Close the session with the host with the given id
	 * @param id		Identifier of the session we want to close
	 */
	public void closeSession(long id) {
		IoSession session = this.acceptor.getManagedSessions().get(id);
		if (session!=null){
			if (session.isConnected()){
				// Closes at once, dropping writes not yet sent.
				session.close(true);
			}else{
				Exception e = new Exception("Session is already closed");
				aplicationHandler.error(id, e);
			}
		}else{
			Exception e = new Exception("Session does not exit");
			aplicationHandler.error(id, e);
		}
	}
	
	/**
	 * Rebinds on the new port. The old acceptor is replaced only if the new port is free.
	 */
	public Status setPort(int port) {
		this.port = port;
		return (bindConnection(port));
	}
	

	/**
	 * getPort
	 * Method that returns the port that the server is listening to
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return the sessionTimeout (seconds)
	 */
	public int getSessionTimeout() {
		return sessionTimeout;
	}
	/**
	 * @param timeout the sessionTimeout to set (seconds)
	 */
	public void setSessionTimeout(int timeout) {
		// Only sessions opened afterwards use the new value, because it is read in sessionOpened.
		this.sessionTimeout = timeout;
	}
	
	
}
