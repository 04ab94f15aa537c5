/*
 * Tests the Listener and Sender together over loopback. Each test gets a Listener bound to a free
 * port and a Sender, each reporting to its own Registro, which queues every callback so a test can
 * wait for events raised on network threads. The server's ids name the Listener's sessions, while
 * sendMessage returns the Sender's.
 */
package edu.garvenex.connectorLayer.utils.test;

import edu.garvenex.connectorLayer.application.ApplicationHandler;
import edu.garvenex.connectorLayer.listener.Listener;
import edu.garvenex.connectorLayer.sender.Sender;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

public class TestUnitarios extends TestCase {
	
	/**
	 * Aplicacion que apunta lo que le dicen el Listener o el Sender
	 */
	static class Registro implements ApplicationHandler {
		/**
		 * Each entry is {session id, message}; the id is null when the one-argument callback is
		 * used.
		 */
		BlockingQueue<Object[]> recibidos = new LinkedBlockingQueue<Object[]>();
		BlockingQueue<String> errores = new LinkedBlockingQueue<String>();
		BlockingQueue<String> cerradas = new LinkedBlockingQueue<String>();
		
		@Override
		public void messageReceived(Object mes) {
			recibidos.add(new Object[]{null, mes});
		}
		@Override
		public void messageReceived(String id, Object mes) {
			recibidos.add(new Object[]{id, mes});
		}
		@Override
		public void error(long id, Exception exception) {
			errores.add(id + ":" + exception.getMessage());
		}
		@Override
		public void sessionClosed(String id) {
			cerradas.add(id);
		}
		/**
		 * Each wait gives up after five seconds and returns null, so a missing event fails an
		 * assertion instead of hanging.
		 */
		Object[] recibido() throws InterruptedException {
			return recibidos.poll(5, TimeUnit.SECONDS);
		}
		String error() throws InterruptedException {
			return errores.poll(5, TimeUnit.SECONDS);
		}
		String cerrada() throws InterruptedException {
			return cerradas.poll(5, TimeUnit.SECONDS);
		}
	}
	
	private Registro servidor;
	private Registro cliente;
	private Listener listener;
	private Sender sender;
	
	protected void setUp() {
		servidor = new Registro();
		listener = new Listener(servidor);
		// The no-argument bind picks the next free port from STARTING_PORT, so getPort gives the
		// port the tests must use.
		assertEquals(Listener.Status.OK, listener.bindConnection());
		cliente = new Registro();
		sender = new Sender(cliente);
	}
	
	protected void tearDown() {
		listener.unbindConnection();
	}
	
	private long envia(Object mes, Sender.Mode mode) {
		return sender.sendMessage(mes, mode, "127.0.0.1", listener.getPort());
	}
	
	public void testEnviosEnUnaSesion() throws Exception {
		long id = envia("uno", Sender.Mode.MAINTAIN);
		sender.answerSession(id, "dos");
		sender.answerSession(id, "tres");
		Object[] primero = servidor.recibido();
		assertEquals("uno", primero[1]);
		for (String esperado : new String[]{"dos", "tres"}) {
			Object[] siguiente = servidor.recibido();
			assertEquals(esperado, siguiente[1]);
			// All three messages went through one session, so the server reports the same id for
			// each.
			assertEquals(primero[0], siguiente[0]);
		}
	}
	
	public void testMessageTestYRespuesta() throws Exception {
		long id = envia(new MessageTest(), Sender.Mode.MAINTAIN);
		Object[] recibido = servidor.recibido();
		assertNotNull(recibido);
		MessageTest mes = (MessageTest) recibido[1];
		assertEquals(30, mes.getList().size());
		assertEquals("0", mes.getList().get(0));
		assertEquals("29", mes.getList().get(29));
		// The server gets the id as text and must parse it back for answerSession; the client sees
		// the reply under the id sendMessage returned.
		listener.answerSession(Long.parseLong((String) recibido[0]), mes);
		Object[] respuesta = cliente.recibido();
		assertNotNull(respuesta);
		assertEquals(id + "", respuesta[0]);
		assertEquals(mes.getList(), ((MessageTest) respuesta[1]).getList());
		//Una clase que no esta en ACCEPTED_CLASSES no se deserializa
		listener.answerSession(Long.parseLong((String) recibido[0]), new Date());
		assertTrue(cliente.error().startsWith(id + ":"));
		envia(new Date(), Sender.Mode.MAINTAIN);
		assertNotNull(servidor.error());
		assertTrue(servidor.recibidos.isEmpty() && cliente.recibidos.isEmpty());
	}
	
	public void testCloseAfter() throws Exception {
		envia("solo uno", Sender.Mode.CLOSE_AFTER);
		Object[] recibido = servidor.recibido();
		assertNotNull(recibido);
		assertEquals("solo uno", recibido[1]);
		// CLOSE_AFTER closes without dropping the pending write, so the message arrives before
		// that same session is reported closed.
		assertEquals(recibido[0], servidor.cerrada());
	}
	
	public void testSenderCierraSesion() throws Exception {
		long id = envia("hola", Sender.Mode.MAINTAIN);
		Object[] recibido = servidor.recibido();
		sender.closeSession(id);
		assertEquals(recibido[0], servidor.cerrada());
	}
	
	public void testListenerCierraSesion() throws Exception {
		long id = envia("hola", Sender.Mode.MAINTAIN);
		Object[] recibido = servidor.recibido();
		listener.closeSession(Long.parseLong((String) recibido[0]));
		assertEquals(recibido[0], servidor.cerrada());
		assertEquals(id + "", cliente.cerrada());
	}
	
	public void testSesionInactivaSeCierra() throws Exception {
		Registro inactivo = new Registro();
		// With a one-second timeout the Listener's handler closes the idle session, and both sides
		// then report the closure.
		Listener corto = new Listener(inactivo, 1);
		assertEquals(Listener.Status.OK, corto.bindConnection());
		try {
			long id = sender.sendMessage("hola", Sender.Mode.MAINTAIN, "127.0.0.1", corto.getPort());
			Object[] recibido = inactivo.recibido();
			assertEquals(recibido[0], inactivo.cerrada());
			assertEquals(id + "", cliente.cerrada());
		} finally {
			corto.unbindConnection();
		}
	}
	
	public void testSesionesInexistentes() throws Exception {
		// No session has id -1, so each call reports an error with the exact messages checked
		// below.
		sender.answerSession(-1, "nadie");
		assertEquals("-1:Session -1 is not connected", cliente.error());
		listener.answerSession(-1, "nadie");
		assertEquals("-1:Session does not exit", servidor.error());
		listener.closeSession(-1);
		assertEquals("-1:Session does not exit", servidor.error());
	}
	
	public void testPuertoEnUso() throws Exception {
		Registro otro = new Registro();
		// A second Listener on a bound port fails the availability check, returns ERROR and names
		// the port in its error.
		assertEquals(Listener.Status.ERROR, new Listener(otro).bindConnection(listener.getPort()));
		assertTrue(otro.error().contains("Port is already in use: " + listener.getPort()));
	}
	
	public void testUnbindLiberaPuerto() throws Exception {
		int puerto = listener.getPort();
		listener.unbindConnection();
		// With nothing listening the connect fails, so sendMessage returns -1 and reports under id
		// -1; rebinding the same port then succeeds.
		assertEquals(-1, envia("nadie", Sender.Mode.MAINTAIN));
		assertTrue(cliente.error().startsWith("-1:"));
		assertEquals(Listener.Status.OK, listener.bindConnection(puerto));
	}
}
