package edu.garvenex.connectorLayer.listener;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance per bind. It forwards the acceptor's session events to the listener's application
 * handler.
 */
public class ListenerHandler extends IoHandlerAdapter{
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private Listener listener;

	/**
	 * ListenerHandler
	 * Handles the events of the connections accepted by the listener
	 */
	public ListenerHandler(Listener listener) {
		this.listener = listener;
	}
	
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		super.sessionOpened(session);
		// Seconds taken from the listener. sessionIdle fires once neither reads nor writes happen
		// for that long.
		session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, listener.getSessionTimeout() );
	}
	
	/*
	 * Pass the received message to the application
	 */

	public void messageReceived(IoSession session, Object message) {
		logger.info("Message received in the server..");
		logger.info("Message is: "+ message.toString());
		// The id is sent as a decimal string, so the application must parse it back to a long for
		// answerSession.
		listener.getAplicationHandler().messageReceived(session.getId()+"", message);
	}

	public void sessionIdle(IoSession session, IdleStatus status) {
		logger.info("Disconnecting the idle.");
		// close the connection on idle
		session.close( true );
	}

	public void exceptionCaught(IoSession session, Throwable cause) {
		//connection aborted
		session.close(true);
		//throw exception to application
		Exception e = new Exception(cause);
		listener.getAplicationHandler().error(session.getId(), e);		
	}
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		// Runs for every close, including idle, error and explicit closes.
		super.sessionClosed(session);
		//Notify the application that the session has been closed
		listener.getAplicationHandler().sessionClosed(session.getId()+"");
	}
	
	
	
}
