/*
 * Stand-in for the servers the app talks to, none of which can be had here:
 * - the song API http://api.songs.example (/getsonglistcategory, /getsonglistbycategoryid,
 *   /getsonglistbyplaylistid, /getisupgrade), replies {"code","info","record"} as BaseRespBean reads them;
 * - the recommend-apps host http://test.api.kidsradio.example (/getappmore);
 * - the image host http://images.example (/playlist/image/<name>.png, /app/icon/<name>.png: generated PNGs);
 * - the song files the catalog names: /audio/<songId>.wav (generated tone as long as the song, Range
 *   supported) and /lrc/<songId>.lrc (the song's lyric lines).
 * Every answer is computed from the request and the data file stubs/songs.txt (-Dsongserver.data=<file>).
 * A wrong sign, an unknown channel or play list, or a bad parameter gets code -1 with an info.
 * stubs/hosts points those names at 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts).
 * Run from the project root: java stubs/server/SongServer.java [port]   (port 80 unless given)
 * In a test: SongServer.start(port) returns the running HttpServer (stop(0) ends it).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds an in-memory catalogue once, in the constructor, from a pipe-separated data file: each
 * category line attaches to the last channel line above it, and each song, lrc or gen line
 * attaches to the last category or song above it. The id maps and the image set filled there are
 * only read afterwards by the handler threads. handle routes each request by path: a known song's
 * WAV (with byte ranges) or lyric text, a PNG generated from the path, or an API call. api first
 * compares the request's sign with an MD5 over the sorted parameter values plus the key, then
 * builds reply maps whose insertion order json keeps when it writes them out.
 */
public class SongServer
{
	static final String API = "http://api.songs.example", IMAGES = "http://images.example";

	static class Channel { int id, appId; String name; List<Category> cats = new ArrayList<Category>(); }
	static class Category { int id, weight; String name, image; Channel channel; List<Song> songs = new ArrayList<Song>(); }
	static class Song { int id, seconds; String name, singer; Category cat; List<String> lrc = new ArrayList<String>(); }

	List<Channel> channels = new ArrayList<Channel>();
	Map<Integer, Category> categories = new HashMap<Integer, Category>();
	Map<Integer, Song> songs = new HashMap<Integer, Song>();
	Map<String, Boolean> versions = new HashMap<String, Boolean>();
	List<String[]> apps = new ArrayList<String[]>();
	Set<String> images = new HashSet<String>();
	/** The data's sign key (AppHelper.KEY): appended to the sorted parameter values before hashing the sign. */
	String key;

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("songserver.port", 80);
		start(port);
		System.out.println("SongServer listening on 127.0.0.1:" + port);
	}

	/** Loads the data file and serves it on 127.0.0.1:port; throws if the port is taken. */
	public static HttpServer start(int port) throws IOException
	{
		final SongServer s = new SongServer(new File(System.getProperty("songserver.data", "stubs/songs.txt")));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> s.handle(ex));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true); // the server's own dispatcher thread keeps a stand-alone run alive; stop(0) ends it
			return t;
		}));
		server.start();
		return server;
	}

	SongServer(File data) throws IOException
	{
		Channel ch = null;
		Category cat = null;
		Song song = null;
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if ("key".equals(f[0])) {
				key = f[1];
			}
			else if ("version".equals(f[0])) {
				versions.put(f[1] + "|" + f[2], Boolean.valueOf(f[3]));
			}
			else if ("app".equals(f[0])) {
				String icon = "/app/icon/" + f[4] + ".png";
				images.add(icon);
				apps.add(new String[] { f[1], f[2], f[3], IMAGES + icon, f[5] });
			}
			else if ("channel".equals(f[0])) {
				ch = new Channel();
				ch.id = Integer.parseInt(f[1]);
				ch.appId = Integer.parseInt(f[2]);
				ch.name = f[3];
				channels.add(ch);
			}
			else if ("category".equals(f[0])) {
				cat = new Category();
				cat.id = Integer.parseInt(f[1]);
				cat.name = f[2];
				cat.image = "/playlist/image/" + f[3] + ".png";
				cat.channel = ch;
				cat.weight = 100 - categories.size();
				images.add(cat.image);
				ch.cats.add(cat);
				categories.put(cat.id, cat);
			}
			else if ("song".equals(f[0])) {
				song = addSong(cat, Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4]);
			}
			else if ("lrc".equals(f[0])) {
				int cs = Math.round(Float.parseFloat(f[1]) * 100);
				song.lrc.add(String.format("[%02d:%02d.%02d]%s", cs / 6000, cs / 100 % 60, cs % 100, f[2]));
			}
			else if ("gen".equals(f[0])) {
				int first = Integer.parseInt(f[1]), count = Integer.parseInt(f[2]), secs = Integer.parseInt(f[4]);
				for (int i = 0; i < count; i++) {
					addSong(cat, first + i, secs + i % 5 * 5, f[3] + " " + (i + 1), cat.name);
				}
			}
		}
	}

	Song addSong(Category cat, int id, int seconds, String name, String singer)
	{
		Song s = new Song();
		s.id = id;
		s.seconds = seconds;
		s.name = name;
		s.singer = singer;
		s.cat = cat;
		cat.songs.add(s);
		songs.put(id, s);
		return s;
	}

	void handle(HttpExchange ex) throws IOException
	{
		try {
			String path = ex.getRequestURI().getPath();
			Song song = null;
			if (path.matches("/(audio/\\d{1,9}\\.wav|lrc/\\d{1,9}\\.lrc)")) {
				song = songs.get(Integer.valueOf(path.replaceAll("\\D", "")));
			}
			if (song != null && path.endsWith(".wav")) {
				sendRange(ex, wav(song));
			}
			else if (song != null && !song.lrc.isEmpty()) {
				StringBuilder b = new StringBuilder();
				for (String l : song.lrc) {
					b.append(l).append('\n');
				}
				send(ex, 200, "text/plain; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
			}
			else if (images.contains(path)) {
				send(ex, 200, "image/png", png(path));
			}
			else if (path.matches("/get(songlistcategory|songlistbycategoryid|songlistbyplaylistid|isupgrade|appmore)")) {
				String body = json(api(path, params(ex)));
				send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			}
			else {
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			}
		}
		catch (IOException e) {
			// the client hung up (e.g. HttpDownloadTool reads only the length of a whole file)
		}
		finally {
			ex.close();
		}
	}

	/** The API calls: the sign first, then the record in the shape the app's beans read. */
	Map<String, Object> api(String path, Map<String, String> p)
	{
		if (!sign(p).equals(p.get("sign"))) {
			return reply(-1, p.containsKey("sign") ? "签名错误" : "缺少签名", null);
		}
		List<Object> list = new ArrayList<Object>();
		try {
			if ("/getsonglistcategory".equals(path)) {
				int appId = num(p, "appId");
				for (Channel c : channels) {
					if (c.appId == appId) {
						list.add(obj("id", c.id, "songlist_category_name", c.name, "app_id", c.appId, "order", list.size()));
					}
				}
				return reply(200, "成功", obj("categoryList", list));
			}
			if ("/getsonglistbycategoryid".equals(path)) {
				// the app sends a channel id under this name: the answer is that channel's categories
				int channelId = num(p, "categoryId");
				if (channels.stream().noneMatch(c -> c.id == channelId)) {
					return reply(-1, "没有该频道", null);
				}
				for (Channel c : channels) {
					for (Category k : c.id == channelId ? c.cats : Collections.<Category> emptyList()) {
						list.add(obj("id", k.id, "song_list_name", k.name, "app_id", c.appId, "song_count", k.songs.size(),
								"song_list_type", 2, "song_list_image", IMAGES + k.image, "song_list_fm_image", IMAGES + k.image,
								"song_list_dian_image", "", "song_list_image_suffix", "png", "song_list_status", 1,
								"weight", k.weight, "channel_id", c.id, "order", list.size()));
					}
				}
				return reply(200, "成功", obj("songList", list));
			}
			if ("/getsonglistbyplaylistid".equals(path)) {
				Category k = categories.get(num(p, "playListId"));
				int limit = num(p, "limit"), offset = num(p, "offset");
				if (limit < 0 || offset < 0) {
					return reply(-1, "参数错误: limit/offset", null);
				}
				if (k == null) {
					return reply(-1, "没有该歌单", null);
				}
				List<Song> all = k.songs;
				for (Song s : all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()))) {
					String img = IMAGES + s.cat.image;
					list.add(obj("id", s.id, "song_name", s.name, "song_type", 1, "song_status", 1, "song_play_count", 0,
							"song_age_type", 0, "song_copy_right_type", 0, "song_image", img, "song_image_suffix", "png",
							"song_url", API + "/audio/" + s.id + ".wav",
							"song_lyrics_url", s.lrc.isEmpty() ? "" : API + "/lrc/" + s.id + ".lrc",
							"copyright_name", "", "singer", s.singer));
				}
				return reply(200, "成功", obj("songs", list));
			}
			if ("/getisupgrade".equals(path)) {
				Boolean force = versions.get(num(p, "appId") + "|" + p.get("os"));
				return force == null ? reply(-1, "没有该应用的版本信息", null) : reply(200, "成功", obj("tag", force));
			}
			int appId = num(p, "appId");
			for (String[] a : apps) {
				if (a[0].equals(String.valueOf(appId)) && a[1].equals(p.get("os"))) {
					list.add(obj("name", a[2], "icon", a[3], "url", a[4]));
				}
			}
			return reply(200, "成功", obj("appMore", list));
		}
		catch (IllegalArgumentException e) {
			return reply(-1, "参数错误: " + e.getMessage(), null);
		}
	}

	/** As AppHelper.getUrl makes it: MD5 (lower-case hex) of the values in sorted-key order, then the key. */
	String sign(Map<String, String> p)
	{
		List<String> keys = new ArrayList<String>(p.keySet());
		keys.remove("sign");
		Collections.sort(keys);
		StringBuilder b = new StringBuilder();
		for (String k : keys) {
			b.append(p.get(k));
		}
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(b.append(key).toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder h = new StringBuilder();
			for (byte x : d) {
				h.append(String.format("%02x", x));
			}
			return h.toString();
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static int num(Map<String, String> p, String name)
	{
		try {
			return Integer.parseInt(p.get(name));
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException(name);
		}
	}

	/** Query parameters, and for a POST the url-encoded form body too. */
	static Map<String, String> params(HttpExchange ex) throws IOException
	{
		Map<String, String> p = new HashMap<String, String>();
		form(p, ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equalsIgnoreCase(ex.getRequestMethod()) && type != null && type.contains("urlencoded")) {
			form(p, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		}
		return p;
	}

	static void form(Map<String, String> p, String s) throws IOException
	{
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, Object> reply(int code, String info, Object record)
	{
		return obj("code", code, "info", info, "record", record);
	}

	static Map<String, Object> obj(Object... kv)
	{
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String json(Object o)
	{
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			b.append(b.length() == 0 ? "{}" : "}");
		}
		else if (o instanceof List) {
			for (Object x : (List<?>) o) {
				b.append(b.length() == 0 ? "[" : ",").append(json(x));
			}
			b.append(b.length() == 0 ? "[]" : "]");
		}
		else if (o instanceof String) {
			b.append('"');
			for (char c : ((String) o).toCharArray()) {
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			b.append('"');
		}
		else {
			b.append(o);
		}
		return b.toString();
	}

	/** 8 kHz mono 8-bit PCM: a tone (pitch by song id) lasting the song's seconds. */
	static byte[] wav(Song s)
	{
		int n = s.seconds * 8000;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
		double step = 2 * Math.PI * 220 * Math.pow(2, s.id % 12 / 12.0) / 8000;
		for (int i = 0; i < n; i++) {
			b.put((byte) (128 + 40 * Math.sin(step * i)));
		}
		return b.array();
	}

	/** The whole file (200), or the one range asked with "Range: bytes=a-b", "a-" or "-n" (206; 416 when out of it). */
	static void sendRange(HttpExchange ex, byte[] d) throws IOException
	{
		String r = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (r == null || !r.startsWith("bytes=")) {
			send(ex, 200, "audio/wav", d);
			return;
		}
		String[] ab = r.substring(6).split(",")[0].trim().split("-", -1);
		int from = -1, to = d.length - 1;
		try {
			if (ab[0].isEmpty()) {
				from = Math.max(0, d.length - Integer.parseInt(ab[1]));
			}
			else {
				from = Integer.parseInt(ab[0]);
				to = ab[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ab[1]));
			}
		}
		catch (RuntimeException e) {
			from = -1;
		}
		if (from < 0 || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + d.length);
			send(ex, 416, "audio/wav", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + d.length);
		send(ex, 206, "audio/wav", Arrays.copyOfRange(d, from, to + 1));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** A 96x96 square of one colour, taken from the image's path so that each image differs. */
	static byte[] png(String path) throws IOException
	{
		int w = 96, hash = path.hashCode();
		byte[] raw = new byte[w * (1 + 3 * w)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (1 + 3 * w);
			raw[i] = (byte) (x == 0 ? 0 : 64 + (hash >> (8 * ((x - 1) % 3)) & 0x7f));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream dz = new DeflaterOutputStream(z);
		dz.write(raw);
		dz.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(DataOutputStream o, String type, byte[] data) throws IOException
	{
		CRC32 crc = new CRC32();
		crc.update(type.getBytes());
		crc.update(data);
		o.writeInt(data.length);
		o.writeBytes(type);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
