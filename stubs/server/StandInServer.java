/*
 * Stand-in for the app's servers (stubs/, not the real hosts): the sync service, the map, video
 * and audio downloads and the place images. The app keeps its URLs; the JVM's proxy settings
 * (http.proxyHost, http.proxyPort) point at this server, which answers as the hosts would.
 *
 * /places.json and /groups.json are the JSON arrays in the data folder, only the records with an
 * updated_at after ?since=yyyyMMddHHmm when it is given; /groups.json then sends every mapping of
 * each place with a changed mapping, as the app replaces a place's whole set. Any other path is
 * the file of that path under the files folder, or 404.
 *
 * Run: java server.StandInServer PORT DATA_FOLDER FILES_FOLDER
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

public class StandInServer {

	private static final String SINCE = "since=";

	private final HttpServer server;
	private final File dataFolder;
	private final File filesFolder;
	private final ObjectMapper mapper = new ObjectMapper();

	public StandInServer(int port, File dataFolder, File filesFolder) throws IOException {
		this.dataFolder = dataFolder;
		this.filesFolder = filesFolder.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.equals("/places.json") || path.equals("/groups.json")) {
				String since = exchange.getRequestURI().getQuery();
				since = since != null && since.startsWith(SINCE) ? since.substring(SINCE.length()) : null;
				String setKey = path.equals("/groups.json") ? "place_id" : null;
				byte[] body = mapper.writeValueAsBytes(records(new File(dataFolder, path.substring(1)), since, setKey));
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				send(exchange, 200, body);
				return;
			}
			File file = new File(filesFolder, path).getCanonicalFile();
			if (file.isFile() && file.getPath().startsWith(filesFolder.getPath() + File.separator)) {
				// as plain bytes: the JVM turns an image type into an image object, not a stream
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, new byte[0]);
			}
		} catch (ParseException e) {
			send(exchange, 400, e.getMessage().getBytes("UTF-8"));
		}
	}

	/**
	 * The records of a data file, those updated after since (yyyyMMddHHmm) when it is given. With a
	 * setKey, every record that shares its setKey value with an updated one goes too.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> records(File file, String since, String setKey) throws IOException, ParseException {
		List<Map<String, Object>> all = mapper.readValue(file, List.class);
		if (since == null) {
			return all;
		}
		long after = new SimpleDateFormat("yyyyMMddHHmm").parse(since).getTime();
		SimpleDateFormat updated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<Map<String, Object>> changed = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : all) {
			if (updated.parse((String) record.get("updated_at")).getTime() > after) {
				changed.add(record);
			}
		}
		if (setKey == null) {
			return changed;
		}
		Set<Object> changedSets = new HashSet<Object>();
		for (Map<String, Object> record : changed) {
			changedSets.add(record.get(setKey));
		}
		List<Map<String, Object>> sets = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : all) {
			if (changedSets.contains(record.get(setKey))) {
				sets.add(record);
			}
		}
		return sets;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
	}
}
