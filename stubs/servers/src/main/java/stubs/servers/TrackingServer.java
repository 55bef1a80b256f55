// Stand-in for the tracking server (UDP SERVERPORT, TCP tcpPort with writeUTF, closing after its
// reply): logs each message and answers it, see answer().
package stubs.servers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class TrackingServer {

	private final DatagramSocket udp;
	private final ServerSocket tcp;

	TrackingServer(int udpPort, int tcpPort) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		udp = new DatagramSocket(udpPort, loopback);
		tcp = new ServerSocket(tcpPort, 50, loopback);
		StubServers.daemon("stubs-tracking-udp", this::serveUdp);
		StubServers.daemon("stubs-tracking-tcp", this::serveTcp);
	}

	// $GG (licence registration) is always refused; any other message but a $GS (the device's
	// answer to a command) takes the next line of commands.txt; otherwise a plain acknowledgement,
	// which holds no command ($R, $N, $S, $P, $O, $V, $J, $X)
	static String answer(String message) throws IOException {
		StubServers.log("tracking.log", StubServers.trackingMessages, message);
		if (message.startsWith("$GG")) {
			return "$N,";
		}
		String command = message.startsWith("$GS") ? null : StubServers.nextCommand();
		return command != null ? command : "ACK";
	}

	private void serveUdp() {
		byte[] buffer = new byte[65535];
		while (!udp.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				udp.receive(packet);
				String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				byte[] reply = answer(message).getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			} catch (IOException e) {
			}
		}
	}

	private void serveTcp() {
		while (!tcp.isClosed()) {
			try (Socket socket = tcp.accept()) {
				socket.setSoTimeout(5000);
				String message = new DataInputStream(socket.getInputStream()).readUTF();
				socket.getOutputStream().write(answer(message).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
			}
		}
	}

	void close() {
		udp.close();
		try {
			tcp.close();
		} catch (IOException e) {
		}
	}
}
