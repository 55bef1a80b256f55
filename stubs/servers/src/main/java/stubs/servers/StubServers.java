// Stand-in for the servers the app talks to: the tracking server (UDP and TCP), the PHP scripts
// (HTTP) and the FTP server, all on this machine (stubs/hosts points the app's server names here).
// Tests start it in-process; `mvn -q test-compile exec:java` runs main (see stubs/README.md).
package stubs.servers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public final class StubServers {

	public static int udpPort = 5000, tcpPort = 6020, httpPort = 80, ftpPort = 21;

	// read: php_get_*.txt (the replies), documents/, commands.txt (lines to send to the device);
	// written: tracking.log, php.log, uploads/, ftp/ (the FTP home)
	public static File dataDir = new File("stubs/servers/data");

	// every tracking message and every PHP request ("METHOD target"), in the order received
	public static final BlockingQueue<String> trackingMessages = new LinkedBlockingQueue<>();
	public static final BlockingQueue<String> phpRequests = new LinkedBlockingQueue<>();

	// the login the app uses (HomeScreen.ftpUploadFile)
	static final String FTP_USER = "ftpconnect", FTP_PASSWORD = "FTP_PASSWORD";

	// while set, an upload (STOR) waits before it starts, so the files stay in the app's send folder
	public static volatile boolean holdUploads;

	private static TrackingServer tracking;
	private static PhpServer php;
	private static FtpServer ftp;

	public static synchronized void start() throws Exception {
		if (tracking != null) {
			return;
		}
		dataDir.mkdirs();
		tracking = new TrackingServer(udpPort, tcpPort);
		php = new PhpServer(httpPort);
		ftp = startFtp();
	}

	public static synchronized void stop() {
		holdUploads = false;
		if (tracking != null) {
			tracking.close();
			php.close();
			ftp.stop();
			tracking = null;
			php = null;
			ftp = null;
		}
	}

	public static File ftpHome() {
		return new File(dataDir, "ftp");
	}

	public static File uploadsDir() {
		return new File(dataDir, "uploads");
	}

	// the next tracking message that is not a $GG or a $GS gets this line as its reply
	public static synchronized void queueCommand(String line) throws IOException {
		Files.write(new File(dataDir, "commands.txt").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	// takes the first line of commands.txt, or null when there is none
	static synchronized String nextCommand() throws IOException {
		File file = new File(dataDir, "commands.txt");
		if (!file.isFile()) {
			return null;
		}
		List<String> lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
		lines.removeAll(Collections.singleton(""));
		if (lines.isEmpty()) {
			return null;
		}
		String line = lines.remove(0);
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		return line;
	}

	static synchronized void log(String fileName, BlockingQueue<String> queue, String line) {
		String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try {
			Files.write(new File(dataDir, fileName).toPath(), (stamp + " " + line + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.err.println("stubs: cannot write " + fileName + ": " + e);
		}
		queue.add(line);
	}

	static void daemon(String name, Runnable work) {
		Thread thread = new Thread(work, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static FtpServer startFtp() throws Exception {
		File home = ftpHome();
		// MKD makes one level: the app makes /Android/send/<licence> and /Android/receive/<licence>/...
		new File(home, "Android/send").mkdirs();
		new File(home, "Android/receive").mkdirs();

		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(ftpPort);

		BaseUser user = new BaseUser();
		user.setName(FTP_USER);
		user.setPassword(FTP_PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		List<Authority> authorities = new ArrayList<>();
		authorities.add(new WritePermission());
		user.setAuthorities(authorities);
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);

		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		Map<String, Ftplet> ftplets = new HashMap<>();   // the server clears it when it stops
		ftplets.put("hold", new DefaultFtplet() {
			@Override
			public FtpletResult onUploadStart(FtpSession session, FtpRequest request) {
				while (holdUploads) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						break;
					}
				}
				return FtpletResult.DEFAULT;
			}
		});
		factory.setFtplets(ftplets);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stubs: tracking UDP " + udpPort + " TCP " + tcpPort + ", PHP http " + httpPort
				+ ", FTP " + ftpPort + "; data in " + dataDir.getAbsolutePath() + " (Ctrl-C stops)");
		Thread.currentThread().join();
	}
}
