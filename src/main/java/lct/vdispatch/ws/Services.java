/*
 * Keeps one TCP socket open to the dispatch server. Connect dials and then reads until the server
 * closes, all on a background thread, while Write sends on whichever socket connected last. status
 * and socket are volatile because the reader thread sets them while other threads read them.
 */
package lct.vdispatch.ws;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP link to the dispatch server, one message a line. Status: 0 before the first Connect, 1
 * connected, 2 failed or lost.
 */
public class Services {

	private String host;
	private int port;
	private volatile int status = 0;
	private volatile Socket socket;

	public Services(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Connects on its own thread, then waits there until the server closes the link.
	 */
	public void Connect() {
		new Thread() {
			public void run() {
				Socket s = new Socket();
				try {
					// The attempt gives up after ten seconds, which ends in status 2.
					s.connect(new InetSocketAddress(host, port), 10000);
					socket = s;
					status = 1;
					while (s.getInputStream().read() != -1);
					s.close();
				} catch (IOException e) {
				}
				// A failed attempt leaves a link that another attempt opened as it is.
				if (socket == s || status != 1)
					status = 2;
			}
		}.start();
	}

	/**
	 * Appends CRLF so each message is one line. After a failure the caller still gets the
	 * exception, with status already 2.
	 */
	public void Write(String data) throws IOException {
		try {
			OutputStream out = socket.getOutputStream();
			out.write((data + "\r\n").getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			// Closing it ends its reading thread, so a broken link is not kept open beside the next one.
			socket.close();
			status = 2;
			throw e;
		}
	}
}
