/*
 * Stand-in for the home's host box (a device that commands other machines, not rebuilt here).
 * It lets the app's code run: a TCP text protocol on 127.0.0.1:<tcp port> (default 8000) and HTTP
 * on 127.0.0.1:<http port> (default 8088) for the init package (/cgi-bin/main.cgi?cmd=appinit, a zip
 * built from stubs/init), the device lookup by IMEI (/api/?action=getip, reached as an HTTP proxy)
 * and the IP camera's pan/tilt CGI (logged). It keeps device, security, timer and push state and
 * answers each command from what it was sent, one reply per write. Lines typed on standard input
 * are sent to the app as they are (an alarm: *SELRELIO*ALARM*<detector name>#).
 *
 * Run: java stubs/host/HostStub.java [tcpPort] [httpPort] [initFolder]
 * Accounts: admin / admin123 (administrator), guest / guest123 (limited user).
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HostStub {
	final Map<Integer, Integer> deviceStates = new TreeMap<>();
	final Map<Integer, Integer> timers = new TreeMap<>();
	final List<OutputStream> clients = new CopyOnWriteArrayList<>();
	int indoor = 2, outdoor = 2; // 1 armed, 2 disarmed
	boolean pushBound = false;
	int waterState = 0xA5C0; // ten indicator bits of the water purifier
	public int tcpPort;
	public int httpPort;
	final File initFolder;
	ServerSocket server;
	HttpServer http;

	public HostStub(int tcpPort, int httpPort, File initFolder) {
		this.tcpPort = tcpPort;
		this.httpPort = httpPort;
		this.initFolder = initFolder;
	}

	public static void main(String[] args) throws Exception {
		HostStub stub = new HostStub(args.length > 0 ? Integer.parseInt(args[0]) : 8000,
				args.length > 1 ? Integer.parseInt(args[1]) : 8088,
				new File(args.length > 2 ? args[2] : "stubs/init"));
		stub.start();
		System.out.println("host stand-in: tcp " + stub.tcpPort + ", http " + stub.httpPort);
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			stub.push(line.trim());
		}
		Thread.currentThread().join(); // no more input: keep serving
	}

	public void start() throws Exception {
		InetAddress local = InetAddress.getLoopbackAddress();
		server = new ServerSocket(tcpPort, 50, local);
		tcpPort = server.getLocalPort();
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					new Thread(() -> serve(s)).start();
				} catch (Exception e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
		http.createContext("/", this::handleHttp);
		http.start();
		httpPort = http.getAddress().getPort();
	}

	public void stop() throws Exception {
		server.close();
		http.stop(0);
		for (OutputStream out : clients) {
			out.close();
		}
	}

	/** Sends a line to every connected app, as the host's own message. */
	public void push(String message) {
		for (OutputStream out : clients) {
			write(out, message);
		}
	}

	void serve(Socket s) {
		try {
			OutputStream out = s.getOutputStream();
			clients.add(out);
			InputStream in = s.getInputStream();
			StringBuilder line = new StringBuilder();
			for (int c; (c = in.read()) != -1;) {
				if (c == '\n') {
					String cmd = line.toString().trim();
					line.setLength(0);
					if (cmd.length() > 0) {
						String reply = answer(cmd);
						System.out.println("<- " + cmd + "\n-> " + reply);
						write(out, reply);
					}
				} else {
					line.append((char) c);
				}
			}
			clients.remove(out);
			s.close();
		} catch (Exception e) {
			// the app closed the connection
		}
	}

	// one reply per write, with a pause, since the app reads one message per read
	synchronized void write(OutputStream out, String reply) {
		try {
			out.write(reply.getBytes(StandardCharsets.UTF_8));
			out.flush();
			Thread.sleep(150);
		} catch (Exception e) {
			clients.remove(out);
		}
	}

	/** The host's answer to one command of the app. */
	public synchronized String answer(String cmd) {
		String[] p = cmd.replace("#", "").split("\\*", -1);
		String head = p.length > 2 ? p[1] + "*" + p[2] : cmd;
		switch (head) {
		case "SELRELIO*ACCESS":
			if (p[3].equals("admin") && p[4].equals("admin123"))
				return "*JOYRILL*ADMIN#";
			if (p[3].equals("guest") && p[4].equals("guest123"))
				return "*JOYRILL*LIMIT#";
			return "*SELRELIO*PASSWD ERROR#";
		case "SELRELIO*CONNECT":
			return "*SELRELIO*CONNECT*ALIVE#";
		case "SELRELIO*COMMAND":
			deviceStates.put(Integer.parseInt(p[4]), Integer.parseInt(p[5]));
			return "*JOYRILL*OK#";
		case "JOYRILL*STATE":
			return "*SELRELIO*STATE*" + join(deviceStates) + "#";
		case "JOYRILL*SCENE":
		case "JOYRILL*INTERCOM":
			return "*JOYRILL*OK#";
		case "JOYRILL*SECURITY":
			if (p[3].equals("INDOOR"))
				indoor = Integer.parseInt(p[4]);
			else
				outdoor = Integer.parseInt(p[4]);
			return "*JOYRILL*OK#";
		case "SELRELIO*SECURITY":
			return "*SELRELIO*SECURITY*CHECK*INDOOR:" + indoor + ";OUTDOOR:" + outdoor + "#";
		case "SELRELIO*TIMER":
			timers.put(Integer.parseInt(p[3]), Integer.parseInt(p[4]));
			return "*JOYRILL*OK#";
		case "JOYRILL*TIMER":
			return "*SELRELIO*TIMER*" + join(timers) + "#";
		case "JOYRILL*CONFIG":
			return "*TIME*" + new SimpleDateFormat("yyyy/MM/dd/HH/mm:ss").format(new Date()) + "#";
		case "JOYRILL*USERID":
			return "*SELRELIO*USERID*" + tcpPort + "#";
		case "SELRELIO*VERSION":
			return "*SELRELIO*VERSION*2.1.0#";
		case "SELRELIO*PUSH":
			if (p[4].equals("BINDING"))
				pushBound = true;
			else if (p[4].equals("UNBIND"))
				pushBound = false;
			else
				return pushBound ? "*SELRELIO*PUSH*ANDROID*TOKEN*YES*CRC#" : "*JOYRILL*PUSH*ANDROID*TOKEN*NO*CRC#";
			return pushBound ? "*SELRELIO*PUSH*ANDROID*BINDING*YES*CRC#" : "*SELRELIO*PUSH*ANDROID*UNBINID*YES*CRC#";
		case "JOYRILL*YANGZI":
			return "*YANGZI*1:" + waterState + ";#";
		default:
			return "*SELRELIO*ERROR2#";
		}
	}

	static String join(Map<Integer, Integer> states) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, Integer> e : states.entrySet())
			sb.append(e.getKey()).append(':').append(e.getValue()).append(';');
		return sb.toString();
	}

	void handleHttp(HttpExchange ex) throws java.io.IOException {
		String query = ex.getRequestURI().getRawQuery();
		String path = ex.getRequestURI().getPath();
		System.out.println("http " + ex.getRequestMethod() + " " + ex.getRequestURI());
		byte[] body;
		if ("cmd=appinit".equals(query)) {
			body = initZip();
		} else if (query != null && query.startsWith("action=getip")) {
			String imei = query.replaceAll(".*imei=", "");
			body = (imei + ";home;127.0.0.1;127.0.0.1;" + tcpPort).getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("decoder_control.cgi")) {
			body = "ok".getBytes(StandardCharsets.UTF_8);
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	// init.zip: every file of the init folder under init/
	byte[] initZip() throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			File[] files = initFolder.listFiles();
			java.util.Arrays.sort(files);
			for (File f : files) {
				zip.putNextEntry(new ZipEntry("init/" + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return bos.toByteArray();
	}
}
