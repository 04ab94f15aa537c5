package edu.garvenex.connectorLayer.sender;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler of Sender's connector. It keeps the sender's session map in step with MINA session
 * events.
 */
public class SenderHandler extends IoHandlerAdapter {
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private Sender sender;
	/**
	 * Handles the events of the connections opened by the sender
	 * @param sender sender that owns the connections
	 */
	public SenderHandler(Sender sender) {
		this.sender = sender;
	}
	/**
	 * Pass the message received by the connector to the application.
	 */
	public void messageReceived(IoSession session, Object message) {
		logger.info("Message received in the client..");
		logger.info("Message is: "+ message.toString());
		this.sender.getAplicationHandler().messageReceived(session.getId()+"", message);
	}
	public void exceptionCaught(IoSession session, Throwable cause) {
		//connection aborted
		session.close(true);
		//throw exception to application
		Exception e = new Exception(cause);
		sender.getAplicationHandler().error(session.getId(), e);	
	}
	
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		super.sessionClosed(session);
		// Removed before notifying, so answerSession on this id inside the callback reports it as
		// not connected.
		this.sender.removeSession(session);
		//Notify the application that the session has been closed
		this.sender.getAplicationHandler().sessionClosed(session.getId()+"");
	}
	
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		super.sessionCreated(session);
		// Registered when MINA creates the session, before the connect future completes.
		this.sender.addSession(session);
	}
}
