// Stand-in for the backend server (accounts, vehicle commands, road books): plain HTTP on port 80, state in memory, seeded from stubs/backend/data.json.
package stub.backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
	private static final String IMG = "http://app.service.example/img/";
	private static BackendServer instance;
	private final Map<String, String> codes = new HashMap<>();
	private final Random random = new Random();
	private JSONObject data;

	/** Starts the server once on port 80 and returns it. */
	public static synchronized BackendServer start() {
		if (instance == null) {
			try {
				BackendServer b = new BackendServer();
				b.load();
				HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
				server.createContext("/", b::handle);
				server.start();
				instance = b;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	/** Re-seeds the state from the data file. */
	public static void reset() {
		start().load();
	}

	public static void main(String[] args) {
		start();
		System.out.println("backend stand-in listening on port 80");
	}

	private synchronized void load() {
		try {
			data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/backend/data.json").toPath()), UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		codes.clear();
	}

	private static void log(String line) {
		System.out.println(line);
		File f = new File(System.getProperty("backend.log", "target/backend.log"));
		try {
			f.getAbsoluteFile().getParentFile().mkdirs();
			Files.write(f.toPath(), (line + "\n").getBytes(UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Object r;
		synchronized (this) {
			try {
				r = route(ex);
			} catch (Exception e) {
				e.printStackTrace();
				r = err("服务器错误");
			}
		}
		String type = r instanceof byte[] ? "image/png" : r instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
		byte[] b = r == null ? new byte[0] : r instanceof byte[] ? (byte[]) r : (r instanceof String ? (String) r : JSON.toJSONString(r)).getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(r == null ? 404 : 200, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/** Query, JSON body and XML body (<root><k>v</k></root>) merged, keys lower-cased. */
	private static JSONObject params(HttpExchange ex) throws IOException {
		JSONObject p = new JSONObject();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8").toLowerCase(), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
		if (body.startsWith("{"))
			JSON.parseObject(body).forEach((k, v) -> p.put(k.toLowerCase(), v));
		Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(body);
		while (m.find())
			p.put(m.group(1).toLowerCase(), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		return p;
	}

	private Object route(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		boolean get = ex.getRequestMethod().equals("GET");
		JSONObject p = params(ex), u, o = data.getJSONObject("objects").getJSONObject(String.valueOf(p.get("objectid")));
		if (path.startsWith("/img/")) {
			u = name.startsWith("avatar_") ? user("userId", name.substring(7, name.length() - 4)) : null;
			return u != null && u.get("photoData") != null ? Base64.getMimeDecoder().decode(u.getString("photoData")) : png(name.hashCode());
		}
		String m = p.getString("mobile");
		if (o == null && name.matches("(inspectioninfo|orderstatus|setorder|vocobdinfo)\\.aspx"))
			return mg(false, "车辆不存在", null);
		switch (name) {
		// api.example/aichexing_v4/api/...: {"error":0,"reason":..,"result":..}
		case "smsverify":
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(p.getString("sim"), code);
			// The code is only printed and appended to the log file; no SMS is sent.
			log("verify code for " + p.getString("sim") + ": " + code);
			return ok("验证码已发送", null);
		case "userregister":
			if (!code(p, m))
				return err("验证码错误");
			if (user("mobile", m) != null)
				return err("该手机号已注册");
			return ok("注册成功", pick(newUser(m, p.getString("pwd"), 0, m, null), "userId", "mobile"));
		case "userlogin":
			int lt = p.getIntValue("logintype");
			u = user("mobile", m);
			if (u == null && lt >= 1 && lt <= 3)
				u = newUser(m, p.getString("pwd"), lt, p.getString("aliasname"), p.getString("avatar"));
			if (u == null)
				return err("账号不存在");
			if (lt == 0 && !u.getString("pwd").equals(p.getString("pwd")))
				return err("密码错误");
			u.put("token", UUID.randomUUID().toString());
			return ok("登录成功", pick(u, "userId", "mobile", "holdid", "logintype").fluentPut("authToken", u.get("token"))
					.fluentPut("objectId", u.getJSONArray("objects").toJSONString()));
		case "userinfo":
			u = user("mobile", m);
			return u == null ? err("账号不存在") : ok("", pick(u, "userId", "mobile", "alias"));
		case "passwordtip":
			if (get && p.get("uid") == null)
				return ok("", data.getJSONArray("tips"));
			u = user("userId", p.get("uid"));
			if (u == null)
				return err("账号不存在");
			if (get)
				return ok("", u.getJSONObject("tips").keySet());
			JSONObject tips = new JSONObject();
			for (int i = 1; i <= 3; i++)
				tips.put(p.getString("tip" + i + "_id"), p.getString("tip" + i));
			if (p.getIntValue("action") == 2) // 2: check the answers, otherwise store them
				return tips.equals(u.get("tips")) ? ok("验证成功", null) : err("密保答案错误");
			u.put("tips", tips);
			return ok("设置成功", null);
		case "usersetpassword":
			u = user("mobile", m);
			if (u == null)
				return err("账号不存在");
			if (!code(p, m))
				return err("验证码错误");
			u.put("pwd", hash(p.getString("password")));
			return ok("密码修改成功", null);
		case "device":
			for (String id : data.getJSONObject("objects").keySet())
				if (data.getJSONObject("objects").getJSONObject(id).getString("imei").equals(p.getString("imei")))
					return ok("", new JSONObject().fluentPut("imei", p.getString("imei")).fluentPut("objectId", id));
			return err("设备不存在");
		case "userprofile": // URLs.userInfo: GET in resultcode style, POST (XML) in error style
			u = user("userId", p.get("userid"));
			boolean valid = u != null && u.get("token") != null && u.get("token").equals(get ? p.get("token") : ex.getRequestHeaders().getFirst("token"));
			if (get)
				return valid ? new JSONObject().fluentPut("resultcode", 200).fluentPut("result", new JSONArray().fluentAdd(pick(u, "alias", "level", "photo")))
						: new JSONObject().fluentPut("resultcode", 401).fluentPut("reason", "登录已失效");
			if (!valid)
				return err("登录已失效");
			if (has(p, "alias"))
				u.put("alias", p.getString("alias"));
			if (has(p, "photo"))
				u.fluentPut("photoData", p.getString("photo")).put("photo", IMG + "avatar_" + u.get("userId") + ".png");
			return ok("保存成功", pick(u, "alias", "level", "photo"));
		// app.service.example: Network.PATH2 (MG/) and PATH (4s/)
		case "spanmileage.aspx":
			if (o == null)
				return err("车辆不存在");
			if (!"get".equalsIgnoreCase(p.getString("action")) && has(p, "spanmileage"))
				o.put("spanmileage", p.getString("spanmileage"));
			return ok("设置成功", pick(o, "spanmileage"));
		case "objecttracks.aspx":
			JSONArray tracks = new JSONArray().fluentAdd(new JSONObject().fluentPut("Status", new JSONArray().fluentAdd(status(o != null, o != null ? "" : "车辆不存在"))));
			if (o != null)
				tracks.fluentAdd(new JSONObject().fluentPut("Info", new JSONArray().fluentAdd(o.get("info")))).fluentAdd(new JSONObject())
						.add(new JSONObject().fluentPut("Info", new JSONArray().fluentAdd(o.get("signal"))));
			return new JSONObject().fluentPut("MG", tracks);
		case "inspectioninfo.aspx":
			if ("2".equals(p.getString("fun")))
				o.put("NextInspecDate", p.getString("time"));
			return mg(true, "设置成功", pick(o, "NextInspecDate"));
		case "orderstatus.aspx":
			return mg(true, "", o.get("orders"));
		case "setorder.aspx":
			JSONObject orders = o.getJSONObject("orders");
			String pn = p.getString("pname"), v = p.getString("pvalue");
			if ("AA".equalsIgnoreCase(pn)) { // guardian numbers ",n1,n2,n3": the first one is also the SIM
				orders.fluentPut("Num", v).put("SIM", v.split(",", -1)[1]);
				return mg(true, "设置成功", null);
			}
			for (String k : orders.keySet())
				if (k.equalsIgnoreCase(pn)) {
					orders.put(k, v);
					return mg(true, "设置成功", null);
				}
			return mg(false, "不支持的指令", null);
		case "vocobdinfo.aspx":
			return mg(true, "", o.get("voc"));
		case "efence.aspx":
			Object fence = data.getJSONObject("fences").get(p.getString("areaid"));
			return fence == null ? mg(false, "围栏不存在", null) : mg(true, "", fence);
		case "addrdesc.aspx":
			return mg(true, "", new JSONObject().fluentPut("Address", String.format("北纬%.4f度,东经%.4f度附近", p.getDouble("lat"), p.getDouble("lon"))));
		case "roadbook.aspx":
			u = user("mobile", p.get("username"));
			if (u == null || !u.getString("pwd").equals(p.getString("pwd")))
				return new JSONObject().fluentPut("resultcode", 401).fluentPut("reason", "用户名或密码错误");
			JSONArray all = u.getJSONArray("roadbooks");
			int rec = p.getIntValue("records"), from = (p.getIntValue("page") - 1) * rec;
			if (from < 0 || rec <= 0 || from >= all.size())
				return new JSONObject().fluentPut("resultcode", 30012).fluentPut("reason", "没有更多数据");
			return new JSONObject().fluentPut("resultcode", 200).fluentPut("result", all.subList(from, Math.min(from + rec, all.size())));
		case "objectinfo.aspx": // web pages
			if (o == null)
				return html("车辆信息", "车辆不存在");
			JSONObject info = o.getJSONObject("info");
			return html("车辆信息", "车牌号码：" + info.get("ObjectCode") + "<br>车辆名称：" + info.get("ObjectName") + "<br>总里程："
					+ info.get("Mileage") + "公里<br>年检到期：" + o.get("NextInspecDate"));
		case "default.aspx":
			u = user("mobile", p.get("username"));
			if (u == null || !u.getString("pwd").equals(p.getString("pwd")))
				return html("统计报表", "用户名或密码错误");
			StringBuilder sb = new StringBuilder();
			for (Object id : u.getJSONArray("objects")) {
				info = data.getJSONObject("objects").getJSONObject((String) id).getJSONObject("info");
				sb.append(info.get("ObjectCode")).append("：总里程").append(info.get("Mileage")).append("公里<br>");
			}
			return html("统计报表", sb.length() == 0 ? "暂无车辆" : sb.toString());
		}
		return null;
	}

	private JSONObject user(String key, Object value) {
		for (Object u : data.getJSONArray("users"))
			if (String.valueOf(value).equals(((JSONObject) u).getString(key)))
				return (JSONObject) u;
		return null;
	}

	private JSONObject newUser(String mobile, String pwd, int logintype, String alias, String photo) throws Exception {
		JSONArray users = data.getJSONArray("users");
		JSONObject u = new JSONObject().fluentPut("userId", 1001 + users.size()).fluentPut("mobile", mobile).fluentPut("pwd", hash(pwd))
				.fluentPut("alias", alias).fluentPut("level", "1").fluentPut("holdid", "").fluentPut("logintype", logintype)
				.fluentPut("photo", photo).fluentPut("objects", new JSONArray()).fluentPut("tips", new JSONObject())
				.fluentPut("roadbooks", new JSONArray());
		users.add(u);
		return u;
	}

	/** The verify code sent to this phone matches (and is used up). */
	private boolean code(JSONObject p, String mobile) {
		return codes.get(mobile) != null && codes.get(mobile).equals(p.getString("verifycode")) && codes.remove(mobile) != null;
	}

	/** Stored form of a password: MD5 lower-case hex (an MD5 hex given is kept). */
	private static String hash(String pwd) throws Exception {
		return pwd.matches("[0-9a-f]{32}") ? pwd : String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(pwd.getBytes(UTF_8))));
	}

	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject r = new JSONObject();
		for (String k : keys)
			r.put(k, from.get(k));
		return r;
	}

	private static JSONObject ok(String reason, Object result) {
		return new JSONObject().fluentPut("error", 0).fluentPut("reason", reason).fluentPut("result", result);
	}

	private static JSONObject err(String reason) {
		return new JSONObject().fluentPut("error", 1).fluentPut("reason", reason);
	}

	private static boolean has(JSONObject p, String key) {
		return p.getString(key) != null && !p.getString(key).isEmpty();
	}

	private static JSONObject status(boolean ok, String reason) {
		return new JSONObject().fluentPut("Result", ok ? "1" : "0").fluentPut("Reason", reason);
	}

	/** {"MG":{"Status":{"Result":"1"|"0","Reason":reason},"Info":info}} */
	private static JSONObject mg(boolean ok, String reason, Object info) {
		return new JSONObject().fluentPut("MG", new JSONObject().fluentPut("Status", status(ok, reason)).fluentPut("Info", info));
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
	}

	/** A small plain placeholder picture in one colour. */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, rgb | 0x404040);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
