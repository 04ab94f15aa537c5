package edu.garvenex.connectorLayer.sender;

import edu.garvenex.connectorLayer.application.ApplicationHandler;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class Sender {

	private ApplicationHandler aplicationHandler;
	/**
	 * One connector serves every session of this sender. Its handler and filters are set once in
	 * the constructor, before any connect.
	 */
	private final IoConnector connector = new NioSocketConnector();
	/**
	 * Open sessions keyed by MINA id. createSession and sessionCreated add to it; sessionClosed
	 * and closeSession remove from it.
	 */
	private ConcurrentHashMap<Long,IoSession> sessions = new ConcurrentHashMap<Long, IoSession>();
	/*
	 *  Classes that may be received, as patterns with '*'; add those of the application.
	 */
	public static String[] ACCEPTED_CLASSES = {"edu.garvenex.connectorLayer.*", "java.util.ArrayList"};
	
	public enum Mode{
		MAINTAIN,
		CLOSE_AFTER
	}
	
	/**
	 * Create a sender that opens connections to given endpoints and sends messages there
	 * @param aplicationHandler handler notified of messages, errors and closed sessions
	 */
	public Sender(ApplicationHandler aplicationHandler){
		this.aplicationHandler = aplicationHandler;
		//Set the connection parameters and define the callback
		connector.setHandler(new SenderHandler(this));
		connector.getFilterChain().addLast("logger", new LoggingFilter());
		ObjectSerializationCodecFactory serializationCodec = new ObjectSerializationCodecFactory();
		// Same class patterns as Listener; objects of other classes fail in decoding.
		serializationCodec.accept(ACCEPTED_CLASSES);
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(serializationCodec));
		
	}
	

	/**
	 * @return the aplicationHandler
	 */
	public ApplicationHandler getAplicationHandler() {
		return aplicationHandler;
	}
	/**
	 * @param aplicationHandler the aplicationHandler to set
	 */
	public void setAplicationHandler(ApplicationHandler aplicationHandler) {
		this.aplicationHandler = aplicationHandler;
	}
	
	public void addSession(IoSession session){
		this.sessions .put(session.getId(), session);
	}
	public void removeSession(IoSession session){
		this.sessions.remove(session.getId());
	}
	/**
	 * Open a session to the given endpoint and send the object through it.
	 * The application program will decide if you want to keep the session open, and in that case make consecutive calls to that one
	 * @param mess		 	Object to be sent it must be serializable
	 * @return session		Id of the generated session, -1 if it could not connect
	 */
	public long sendMessage(Object mess, Mode mode, String host, int port) {
		InetSocketAddress address = new InetSocketAddress(host, port);
		return (sendMessage(mess, mode, address));
	}
	public long sendMessage(Object mess, Mode mode, InetSocketAddress address){
		IoSession session = createSession(address);
		// Connect failed. error() has already been called with id -1.
		if (session == null)
			return (-1);
		// Goes through the session map, so a session that is already closed reports an error
		// instead of writing.
		answerSession(session.getId(), mess);
		//In case we only want to send the message
		if (mode.equals(Mode.CLOSE_AFTER))
			session.close(false);
		// The id is returned even with CLOSE_AFTER. Once the session has closed, answerSession
		// with it reports an error.
		return session.getId();
	}
	/**
	 * Go through the session and send a new message
	 * @param id session id
	 * @param mess message to be sent
	 */
	public void answerSession(long id, Object mess){
		IoSession session = this.sessions.get(id);
		if ( session != null && session.isConnected()){
			session.write(mess);
		}else{
			Exception exception = new Exception("Session " + id + " is not connected");
			aplicationHandler.error(id, exception);
		}
		
	}

	/**
	 * End the session corresponding to the given id
	 * @param id id of the session that you want to close
	 */
	public void closeSession(long id){
		IoSession session = this.sessions.get(id);
		if (session != null){
			session.close(true);
			// sessionClosed also removes it. Removing an absent key does nothing.
			this.sessions.remove(id);
		}else{
			System.out.println("Session with id " + id +" doesn't exist!");
		}
	}

	/**
	 * Create a session from the given endpoint
	 * @param address Endpoint where the connection is
	 * @return (IoSession)session IoSession that has been created, null if it could not connect
	 */
	private IoSession createSession(InetSocketAddress address){
		
		ConnectFuture future = connector.connect(address);
		
		// Blocks the caller until the connect succeeds or fails.
		future.awaitUninterruptibly();
		if (!future.isConnected()){
			//Connection error
			aplicationHandler.error(-1, new Exception(future.getException()));
			return (null);
		}
		IoSession session = future.getSession();
		// sessionCreated may already have stored it. A put with the same id just replaces the
		// entry.
		this.sessions.put(session.getId(), session);
		
		return (session);
	}


}
