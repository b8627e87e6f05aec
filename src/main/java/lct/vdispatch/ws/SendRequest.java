/*
 * Runs on an AsyncTask worker: execute(message) wraps data[0] in a SOAP envelope and posts it with
 * the SOAPAction header, and only the first argument is used.
 */
package lct.vdispatch.ws;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one message to the dispatch's web service as a SOAP 1.1 call of method, with the message
 * as its "data" parameter. The result is the HTTP status, or -1 when the server is not reached.
 */
public class SendRequest extends AsyncTask<String, Void, Integer> {

	private String namespace, method, soapAction, url;

	public SendRequest(String namespace, String method, String soapAction, String url) {
		this.namespace = namespace;
		this.method = method;
		this.soapAction = soapAction;
		this.url = url;
	}

	@Override
	protected Integer doInBackground(String... data) {
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + method + " xmlns=\"" + namespace + "\"><data>"
				+ data[0].replace("&", "&amp;").replace("<", "&lt;")
				+ "</data></" + method + "></soap:Body></soap:Envelope>";
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// setDoOutput makes HttpURLConnection send a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.getOutputStream().write(body.getBytes("UTF-8"));
			// getResponseCode completes the exchange. A server fault returns its status, such as
			// 500, not -1, since only I/O failures reach the catch.
			return connection.getResponseCode();
		} catch (IOException e) {
			return -1;
		}
	}
}
