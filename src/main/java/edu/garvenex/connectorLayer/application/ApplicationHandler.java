package edu.garvenex.connectorLayer.application;

/**
 * Callbacks from Listener and Sender. Message and close callbacks get the MINA session id as a
 * decimal string. error gets it as a long, the listener's own id on bind failures, or -1 on failed
 * connects.
 */
public interface ApplicationHandler {	  
	/**
	 * 
	 * messageReceived
	 * of the parameter 'message'
	 * @param message Object to be transferred to another host
	 */
	public void messageReceived(Object message);
	/**
	 * 
	 * messageReceived
	 * of the parameter 'message' with 'id' the id of the one who sent the message
	 * @param id 			Identifier of the one who sent the message
	 * @param message 		Object to be transferred to another host
	 */
	public void messageReceived(String id, Object message);
	/**
	 * error
	 * of the type of error and exception detail
	 * @param id 			Session id where the error occurred
	 * @param e 			Exception that occurred
	 */
	public void error(long id, Exception e);
	/**
	 * sessionClosed
	 * of the corresponding id
	 * @param id
	 */
	public void sessionClosed(String id); 
}
