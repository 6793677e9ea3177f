// Stand-in for a SIP user agent (a VoIP stack can't be had here): sends REGISTER, INVITE and BYE
// over UDP to the host of the URI and returns the status line of the answer, or null without one.
// No media is carried. The server side is stubs/zem_server.py.
package sipstub;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SipPhone {

	private final int port;
	private final String user;
	private String callUri, callId;

	public SipPhone(String user, int port) {
		this.user = user;
		this.port = port;
	}

	public String register(String uri) {
		return send("REGISTER", uri, "reg-" + user);
	}

	public String call(String uri) {
		callUri = uri;
		callId = "call-" + System.nanoTime();
		return send("INVITE", uri, callId);
	}

	public String hangup() {
		return callUri == null ? null : send("BYE", callUri, callId);
	}

	private String send(String method, String uri, String id) {
		try {
			DatagramSocket socket = new DatagramSocket();
			try {
				socket.setSoTimeout(3000);
				String host = uri.substring(uri.indexOf('@') + 1);
				byte[] out = (method + " " + uri + " SIP/2.0\r\nFrom: <sip:" + user + "@" + host
						+ ">\r\nTo: <" + uri + ">\r\nCall-ID: " + id + "\r\nCSeq: 1 " + method
						+ "\r\nContent-Length: 0\r\n\r\n").getBytes("UTF-8");
				socket.send(new DatagramPacket(out, out.length, InetAddress.getByName(host), port));
				DatagramPacket in = new DatagramPacket(new byte[2048], 2048);
				socket.receive(in);
				String answer = new String(in.getData(), 0, in.getLength(), "UTF-8");
				return answer.split("\r\n")[0];
			} finally {
				socket.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
