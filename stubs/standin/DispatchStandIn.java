package standin;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import lct.vdispatch.net.ConfigActivity;

/**
 * Stand-in for the dispatch server, on free ports of this machine: it prints and keeps each line
 * that reaches its TCP port and each SOAP call posted to its web service, and answers the call
 * with an empty SOAP response.
 */
public class DispatchStandIn {

	public final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	/** Each call as its SOAPAction header, a space, then its body. */
	public final BlockingQueue<String> soapCalls = new LinkedBlockingQueue<String>();
	public final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final ServerSocket tcp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	private final HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);

	public DispatchStandIn() throws IOException {
		web.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String call = exchange.getRequestHeaders().getFirst("SOAPAction") + " "
						+ new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
				System.out.println("dispatch SOAP: " + call);
				soapCalls.add(call);
				byte[] answer = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Body/></soap:Envelope>").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		web.start();
		new Thread() {
			public void run() {
				try {
					while (true)
						read(tcp.accept());
				} catch (IOException e) {
				}
			}
		}.start();
	}

	private void read(final Socket client) {
		clients.add(client);
		new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
					for (String line; (line = in.readLine()) != null; ) {
						System.out.println("dispatch TCP: " + line);
						lines.add(line);
					}
				} catch (IOException e) {
				}
			}
		}.start();
	}

	/** Points the app's settings at this stand-in. */
	public void configure(Context ctx) {
		ConfigActivity.Write(ctx, "serverip", "127.0.0.1");
		ConfigActivity.Write(ctx, "puerto", Integer.toString(tcp.getLocalPort()));
		ConfigActivity.Write(ctx, "url", "http://127.0.0.1:" + web.getAddress().getPort() + "/VDWBservice.asmx");
	}

	/** Closes the links that the app opened, as a server going down does. */
	public void dropClients() throws IOException {
		for (Socket client : clients)
			client.close();
	}

	public void stop() throws IOException {
		web.stop(0);
		tcp.close();
		dropClients();
	}
}
