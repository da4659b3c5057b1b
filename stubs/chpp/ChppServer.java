/*
 * Stand-in for the game's CHPP XML server (not rebuilt): a small loopback HTTP server that answers
 * file=NAME from the XML files of a data folder and keeps the HT-Live match list as state.
 * It does not check OAuth signatures.
 */
package chpp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChppServer {
	private static final Pattern SHOWN = Pattern.compile("\"matchId\"\\s*:\\s*\"?(\\d+)\"?\\s*,\\s*\"index\"\\s*:\\s*\"?(-?\\d+)\"?");
	private static final int ALL = Integer.MIN_VALUE;

	private final File dataDir;
	/**
	 * One live list is kept in memory for the whole process and shared by every caller, because no
	 * user is identified; the real CHPP server keeps an HT-Live match list for each authorised
	 * user.
	 */
	private final Set<String> liveList = new LinkedHashSet<String>();
	private HttpServer server;

	public ChppServer(File dataDir) {
		this.dataDir = dataDir;
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java chpp.ChppServer dataDir [port]");
			System.exit(2);
		}
		int port = new ChppServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("CHPP stand-in on 127.0.0.1:" + port);
	}

	@SuppressWarnings("serial")
	private static class Fail extends Exception {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String name = q.get("file");
			body = "live".equals(name) ? live(q) : file(name, q.get("matchID"));
		} catch (Fail f) {
			status = f.status;
			body = error(f.getMessage());
		} catch (Exception e) {
			status = 500;
			body = error(e.toString());
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0)
					q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	/**
	 * Only file and matchID choose the reply, so parameters such as version or teamID are ignored,
	 * whereas the real CHPP server shapes its output by them.
	 */
	private byte[] file(String name, String matchId) throws IOException, Fail {
		if (name != null && name.matches("\\w+")) {
			File f = new File(dataDir, name + "-" + matchId + ".xml");
			if (matchId == null || !matchId.matches("\\d+") || !f.isFile())
				f = new File(dataDir, name + ".xml");
			if (f.isFile())
				return Files.readAllBytes(f.toPath());
		}
		throw new Fail(401, "not authorised for file " + name);
	}

	private byte[] live(Map<String, String> q) throws Exception {
		Map<String, Element> pool = new HashMap<String, Element>();
		File f = new File(dataDir, "live.xml");
		if (f.isFile()) {
			Element list = child(builder().parse(f).getDocumentElement(), "MatchList");
			if (list != null)
				for (Element m : children(list, "Match"))
					pool.put(text(m, "MatchID"), m);
		}
		String action = q.get("actionType"), id = q.get("matchID");
		Document out = builder().newDocument();
		out.setXmlStandalone(true);
		Element root = (Element) out.appendChild(out.createElement("HattrickData"));
		if ("addMatch".equals(action)) {
			if (!pool.containsKey(id))
				throw new Fail(404, "no live match " + id);
			liveList.add(id);
		} else if ("deleteMatch".equals(action)) {
			liveList.remove(id);
		} else if ("viewAll".equals(action) || "view".equals(action)) {
			Element list = (Element) root.appendChild(out.createElement("MatchList"));
			for (String m : liveList)
				if (pool.containsKey(m) && ("viewAll".equals(action) || m.equals(id)))
					copy(list, pool.get(m), ALL);
		} else if ("viewNew".equals(action)) {
			Element list = (Element) root.appendChild(out.createElement("MatchList"));
			String shown = q.get("lastShownIndexes");
			Matcher mt = SHOWN.matcher(shown == null ? "" : shown);
			while (mt.find())
				if (liveList.contains(mt.group(1)) && pool.containsKey(mt.group(1)))
					copy(list, pool.get(mt.group(1)), Integer.parseInt(mt.group(2)));
		} else
			throw new Fail(400, "unknown actionType " + action);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
		t.transform(new DOMSource(out), new StreamResult(bytes));
		return bytes.toByteArray();
	}

	/** Copies a pool match into list, keeping the events after index after, and sets LastShownEventIndex. */
	private static void copy(Element list, Element match, int after) {
		Document doc = list.getOwnerDocument();
		Element m = (Element) list.appendChild(doc.importNode(match, true));
		for (Element old : children(m, "LastShownEventIndex"))
			m.removeChild(old);
		int last = after;
		Element events = child(m, "EventList");
		if (events != null)
			for (Element e : children(events, "Event")) {
				int index = Integer.parseInt(e.getAttribute("Index").trim());
				if (index > after)
					last = index;
				else {
					Node gap = e.getPreviousSibling();
					if (gap != null && gap.getNodeType() == Node.TEXT_NODE && gap.getTextContent().isBlank())
						events.removeChild(gap);
					events.removeChild(e);
				}
			}
		if (last == ALL)
			return;
		Element shown = doc.createElement("LastShownEventIndex");
		shown.setTextContent(String.valueOf(last));
		m.insertBefore(shown, events);
	}

	private static javax.xml.parsers.DocumentBuilder builder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName()))
				found.add((Element) n);
		return found;
	}

	private static Element child(Element parent, String name) {
		List<Element> found = children(parent, name);
		return found.isEmpty() ? null : found.get(0);
	}

	private static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	private static byte[] error(String message) {
		String safe = String.valueOf(message).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<HattrickData><Error>" + safe + "</Error></HattrickData>\n")
				.getBytes(StandardCharsets.UTF_8);
	}
}
