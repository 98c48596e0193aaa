/*
 * Backend stand-in for this project (jcsaler): the real backend can't be had, so this keeps its
 * state in memory and does the work of every endpoint the app calls. Seed content (demo account,
 * releases, articles, products, image files) comes from stubs/backend/seed.json. SMS codes are
 * "sent" by printing them (a stand-in SMS gateway). BackendServer puts it on HTTP.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** The backend's state and endpoints. Each endpoint takes conditionParam and pageParam and gives the reply object. */
final class Backend {

	/** Stored files by path ("/files/..."): seed images, release APKs, uploads. */
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, BiFunction<JsonObject, JsonObject, JsonObject>> endpoints = new HashMap<>();

	private final List<JsonObject> users = new ArrayList<>();
	private final List<JsonObject> releases = new ArrayList<>();
	private final List<JsonObject> articles = new ArrayList<>();
	private final List<JsonObject> products = new ArrayList<>();
	private final List<JsonObject> customers = new ArrayList<>();
	private final List<JsonObject> visits = new ArrayList<>();
	private final List<JsonObject> tasks = new ArrayList<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1000;
	private int nextUpload = 1;

	Backend(JsonObject seed) throws IOException {
		for (JsonElement e : seed.getAsJsonArray("users")) users.add(e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("articles")) articles.add(e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("products")) products.add(e.getAsJsonObject());
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet())
			files.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
		for (JsonElement e : seed.getAsJsonArray("releases")) addRelease(e.getAsJsonObject());

		endpoints.put("/versions/getFinalVersions.action", this::finalVersion);
		endpoints.put("/smssender/sendsms.action", this::sendSms);
		endpoints.put("/registApp/createUser.action", this::createUser);
		endpoints.put("/login/doLogin.action", this::login);
		endpoints.put("/user/forgetPassword.action", this::forgetPassword);
		endpoints.put("/memberSetting/securityCenter.action", this::changePassword);
		endpoints.put("/user/modifyUserInfo.action", this::modifyUserInfo);
		endpoints.put("/user/updateImageUrl.action", this::updateImageUrl);
		endpoints.put("/user/getInviteCode.action", this::inviteCode);
		endpoints.put("/customer/getCustomerList.action", this::customerList);
		endpoints.put("/customer/addCustomer.action", this::addCustomer);
		endpoints.put("/customer/delCustomer.action", this::delCustomer);
		endpoints.put("/myvisit/addMyVisit.action", this::addVisit);
		endpoints.put("/myvisit/getMyVisit.action", this::visitList);
		endpoints.put("/dotask/salerPublishTask.action", (c, p) -> saveTask(c, false));
		endpoints.put("/dotask/modifyTask.action", (c, p) -> saveTask(c, true));
		endpoints.put("/dotask/searchTask.action", this::taskList);
		endpoints.put("/dotask/removeTask.action", this::removeTask);
		endpoints.put("/msgManager/getInfoList.action", this::infoList);
		endpoints.put("/searchPage/searchPro.action", this::productList);
	}

	boolean hasEndpoint(String path) {
		return endpoints.containsKey(path);
	}

	synchronized JsonObject call(String path, JsonObject condition, JsonObject page) {
		return endpoints.get(path).apply(condition, page);
	}

	// ---- releases and the test hooks ----

	/** Adds a release as the latest of its app, with an APK file at its appUrl. */
	synchronized void addRelease(JsonObject release) throws IOException {
		release.addProperty("id", String.valueOf(releases.size() + 1));
		releases.add(release);
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(apk)) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write(("Manifest-Version: 1.0\r\nCreated-By: backend stand-in\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("release.txt"));
			zip.write(("appUser " + str(release, "appUser") + ", version " + str(release, "versions") + "\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		files.put("/" + str(release, "appUrl"), apk.toByteArray());
	}

	/** Test hook: a new latest release of the app with that version; gives its appUrl. */
	synchronized String addRelease(String appUser, String version) throws IOException {
		JsonObject latest = latestRelease(appUser, null);
		String url = latest != null ? str(latest, "appUrl") : "files/app/app" + appUser + "-";
		url = url.substring(0, url.lastIndexOf('-') + 1) + version.replaceAll("[^A-Za-z0-9._-]", "_") + ".apk";
		JsonObject release = new JsonObject();
		release.addProperty("systemType", latest != null ? str(latest, "systemType") : "1");
		release.addProperty("appUser", appUser);
		release.addProperty("versions", version);
		release.addProperty("appUrl", url);
		release.addProperty("publishDate", LocalDate.now().toString());
		addRelease(release);
		return url;
	}

	/** Test hook: the last code sent to the phone, or null. */
	synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	private synchronized JsonObject latestRelease(String appUser, String systemType) {
		JsonObject latest = null;
		for (JsonObject r : releases)
			if (same(r, "appUser", appUser) && (systemType == null || same(r, "systemType", systemType))) latest = r;
		return latest;
	}

	private JsonObject finalVersion(JsonObject c, JsonObject p) {
		JsonObject latest = latestRelease(str(c, "appUser"), str(c, "systemType"));
		return latest == null ? fail("暂无该应用的版本信息") : ok("获取版本信息成功", latest.deepCopy());
	}

	// ---- accounts ----

	private JsonObject sendSms(JsonObject c, JsonObject p) {
		String phone = str(c, "phone");
		if (phone == null || !phone.matches("1[0-9]{10}")) return fail("手机号码格式不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[SMS stand-in] to " + phone + ": 您的验证码是" + code + "，请勿泄露。");
		return ok("验证码已发送，请注意查收", null);
	}

	private JsonObject createUser(JsonObject c, JsonObject p) {
		String userName = str(c, "userName"), password = str(c, "password"), phone = str(c, "phoneNumber");
		if (blank(userName) || blank(password) || blank(phone)) return fail("注册信息不完整");
		if (userByName(userName) != null || find(users, "phoneNumber", phone) != null) return fail("该用户已注册");
		if (blank(str(c, "ICode")) || !str(c, "ICode").equals(smsCodes.get(phone))) return fail("验证码错误");
		JsonObject u = new JsonObject();
		u.addProperty("id", String.valueOf(nextId++));
		u.addProperty("userName", userName);
		u.addProperty("password", password);
		u.addProperty("realName", blank(str(c, "realName")) ? userName : str(c, "realName"));
		u.addProperty("phoneNumber", phone);
		u.addProperty("type", blank(str(c, "type")) ? "22" : str(c, "type"));
		u.addProperty("userRegisterSource", str(c, "userRegisterSource"));
		u.addProperty("nickName", "用户" + phone.substring(phone.length() - 4));
		u.addProperty("imageUrl", "");
		u.addProperty("inviteCode", newInviteCode());
		users.add(u);
		smsCodes.remove(phone);
		return ok("注册成功", account(u));
	}

	private String newInviteCode() {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 6; i++) code.append(letters.charAt(random.nextInt(letters.length())));
			if (find(users, "inviteCode", code.toString()) == null) return code.toString();
		}
	}

	private JsonObject login(JsonObject c, JsonObject p) {
		JsonObject u = userByName(str(c, "userName"));
		if (u == null) return fail("用户不存在");
		if (!same(u, "password", str(c, "password"))) return fail("密码错误");
		return ok("登录成功", account(u));
	}

	/** The user as login gives it: the keys LoginActivity reads. */
	private static JsonObject account(JsonObject u) {
		JsonObject a = new JsonObject();
		for (String key : new String[] {"id", "userName", "password", "phoneNumber", "type", "nickName", "imageUrl"})
			a.addProperty(key, str(u, key) == null ? "" : str(u, key));
		return a;
	}

	private JsonObject userByName(String name) {
		if (blank(name)) return null;
		JsonObject u = find(users, "userName", name);
		return u != null ? u : find(users, "phoneNumber", name);
	}

	private JsonObject forgetPassword(JsonObject c, JsonObject p) {
		JsonObject u = userByName(str(c, "userName"));
		if (u == null) return fail("该手机号尚未注册");
		String code = str(c, "verifycode"), phone = str(u, "phoneNumber");
		if (blank(code) || !code.equals(smsCodes.get(phone))) return fail("验证码错误");
		JsonObject refused = setPassword(u, str(c, "newpsw"), str(c, "repeatpsw"));
		if (refused != null) return refused;
		smsCodes.remove(phone);
		return ok("密码重置成功，请重新登录", null);
	}

	private JsonObject changePassword(JsonObject c, JsonObject p) {
		JsonObject u = find(users, "id", str(c, "id"));
		if (u == null) return fail("用户不存在");
		if (!same(u, "password", str(c, "oldpsw"))) return fail("原密码错误");
		JsonObject refused = setPassword(u, str(c, "newpsw"), str(c, "repeatpsw"));
		return refused != null ? refused : ok("密码修改成功", null);
	}

	private static JsonObject setPassword(JsonObject u, String password, String repeat) {
		if (blank(password)) return fail("新密码不能为空");
		if (!password.equals(repeat)) return fail("两次输入的密码不一致");
		u.addProperty("password", password);
		return null;
	}

	private JsonObject modifyUserInfo(JsonObject c, JsonObject p) {
		JsonObject u = find(users, "id", str(c, "id"));
		if (u == null) return fail("用户不存在");
		if (blank(str(c, "nickName"))) return fail("姓名不能为空");
		u.addProperty("nickName", str(c, "nickName"));
		return ok("修改成功", account(u));
	}

	private JsonObject updateImageUrl(JsonObject c, JsonObject p) {
		JsonObject u = find(users, "id", str(c, "id"));
		if (u == null) return fail("用户不存在");
		if (blank(str(c, "imageUrl"))) return fail("头像地址不能为空");
		u.addProperty("imageUrl", str(c, "imageUrl"));
		return ok("头像修改成功", account(u));
	}

	private JsonObject inviteCode(JsonObject c, JsonObject p) {
		JsonObject u = find(users, "id", str(c, "id"));
		if (u == null) return fail("用户不存在");
		if (blank(str(u, "inviteCode"))) return fail("您没有邀请码");
		return ok("获取邀请码成功", new JsonPrimitive(str(u, "inviteCode")));
	}

	// ---- contacts (customtype 1 clients, 2 customers) ----

	private static final String[] CUSTOMER_FIELDS = {"creator", "customtype", "realname", "mobile", "companyname", "fax",
			"address", "birthday", "email", "imageurl"};

	private JsonObject customerList(JsonObject c, JsonObject p) {
		String creator = str(c, "creator"), type = str(c, "customtype"), name = str(c, "realname"), mobile = str(c, "mobile");
		if (blank(creator)) return fail("参数有误");
		JsonArray list = new JsonArray();
		for (JsonObject x : customers)
			if (same(x, "creator", creator) && (blank(type) || same(x, "customtype", type))
					&& (blank(name) || str(x, "realname").contains(name.trim()))
					&& (blank(mobile) || str(x, "mobile").contains(mobile.trim())))
				list.add(x.deepCopy());
		JsonObject result = new JsonObject();
		result.addProperty("counts", list.size());
		result.add("modelList", list);
		return ok("查询成功", result);
	}

	private JsonObject addCustomer(JsonObject c, JsonObject p) {
		boolean update = "1".equals(str(c, "operateflag"));
		JsonObject x = update ? find(customers, "id", str(c, "id")) : new JsonObject();
		if (x == null) return fail("联系人不存在");
		if (blank(str(c, "creator")) || blank(str(c, "realname")) || blank(str(c, "mobile"))
				|| !("1".equals(str(c, "customtype")) || "2".equals(str(c, "customtype"))))
			return fail("联系人信息不完整");
		for (String key : CUSTOMER_FIELDS)
			if (str(c, key) != null || !update) x.addProperty(key, str(c, key) == null ? "" : str(c, key));
		if (!update) {
			x.addProperty("id", String.valueOf(nextId++));
			x.addProperty("createtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			x.addProperty("isdelete", "0");
			customers.add(x);
		}
		return ok(update ? "修改成功" : "添加成功", x.deepCopy());
	}

	private JsonObject delCustomer(JsonObject c, JsonObject p) {
		JsonObject x = find(customers, "id", str(c, "id"));
		if (x == null) return fail("联系人不存在");
		customers.remove(x);
		return ok("删除成功", null);
	}

	// ---- visits ----

	private JsonObject addVisit(JsonObject c, JsonObject p) {
		JsonObject v = new JsonObject();
		v.addProperty("id", String.valueOf(nextId++));
		for (String key : new String[] {"title", "userId", "bvisit", "startTime", "endTime", "details"}) {
			if (blank(str(c, key))) return fail("拜访信息不完整");
			v.addProperty(key, str(c, key).trim());
		}
		if (str(v, "startTime").compareTo(str(v, "endTime")) >= 0) return fail("开始时间必须早于结束时间");
		visits.add(v);
		return ok("添加成功", v.deepCopy());
	}

	private JsonObject visitList(JsonObject c, JsonObject p) {
		if (blank(str(c, "userId"))) return fail("参数有误");
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject v : visits) if (same(v, "userId", str(c, "userId"))) mine.add(v);
		mine.sort(Comparator.comparing((JsonObject v) -> str(v, "startTime")).reversed());
		JsonArray list = new JsonArray();
		for (JsonObject v : mine) list.add(v.deepCopy());
		return ok("查询成功", list);
	}

	// ---- promotion tasks ----

	/** Publishes a new task, or replaces the fields of a not-started one (modify, by id). */
	private JsonObject saveTask(JsonObject c, boolean modify) {
		JsonObject task = modify ? find(tasks, "id", str(c, "id")) : null;
		if (modify && task == null) return fail("任务不存在");
		if (modify && !"0".equals(status(task))) return fail("只能修改未开始的任务");
		String title = str(c, "taskTitle"), begin = str(c, "beginTime"), end = str(c, "endTime");
		Integer total = count(str(c, "totalCount")), prase = count(str(c, "praseNum"));
		if (blank(title) || blank(begin) || blank(end) || total == null || prase == null
				|| (!modify && blank(str(c, "publishId"))))
			return fail("参数有误");
		if (date(end).compareTo(date(begin)) <= 0) return fail("任务结束时间必须晚于开始时间");
		if (!modify) {
			task = new JsonObject();
			task.addProperty("id", String.valueOf(nextId++));
			task.addProperty("publishId", str(c, "publishId"));
			task.addProperty("publishTime", LocalDate.now().toString());
			tasks.add(task);
		}
		task.addProperty("taskTitle", title);
		task.addProperty("beginTime", begin.trim());
		task.addProperty("endTime", end.trim());
		task.addProperty("totalCount", total);
		task.addProperty("praseNum", prase);
		// The form always sends the whole task: no taskContent / imageUrl means it has none now.
		task.addProperty("taskContent", str(c, "taskContent") == null ? "" : str(c, "taskContent"));
		task.addProperty("imageUrl", str(c, "imageUrl") == null ? "" : str(c, "imageUrl"));
		return ok(modify ? "修改成功" : "发布成功", taskView(task));
	}

	private JsonObject taskList(JsonObject c, JsonObject p) {
		if (blank(str(c, "publishId"))) return fail("参数有误");
		JsonArray list = new JsonArray();
		for (JsonObject t : tasks) if (same(t, "publishId", str(c, "publishId"))) list.add(taskView(t));
		return ok("查询成功", list);
	}

	private JsonObject removeTask(JsonObject c, JsonObject p) {
		JsonObject t = find(tasks, "id", str(c, "id"));
		if (t == null) return fail("任务不存在");
		if (!"0".equals(status(t))) return fail("4".equals(status(t)) ? "任务已删除" : "只能删除未开始的任务");
		t.addProperty("removed", true);
		return ok("删除成功", null);
	}

	private static JsonObject taskView(JsonObject t) {
		JsonObject view = t.deepCopy();
		view.remove("removed");
		view.addProperty("taskStatus", status(t));
		return view;
	}

	/** "4" removed, else by today's date: "0" not started, "1" running, "2" ended. */
	private static String status(JsonObject t) {
		if (t.has("removed")) return "4";
		String today = LocalDate.now().toString();
		if (today.compareTo(date(str(t, "beginTime"))) < 0) return "0";
		return today.compareTo(date(str(t, "endTime"))) > 0 ? "2" : "1";
	}

	/** A date as yyyy-MM-dd (so that dates compare as text), also from yyyy-M-d. */
	private static String date(String text) {
		String[] parts = text.trim().split("-");
		if (parts.length != 3 || !text.trim().matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return text.trim();
		return String.format("%s-%02d-%02d", parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}

	/** A non-negative whole number, or null. */
	private static Integer count(String text) {
		try {
			int n = Integer.parseInt(text.trim());
			return n >= 0 ? n : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---- articles and products ----

	private JsonObject infoList(JsonObject c, JsonObject p) {
		String sort = str(c, "infoSort"), title = str(c, "title");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject a : articles)
			if ((blank(sort) || same(a, "infoSort", sort)) && (blank(title) || str(a, "title").contains(title.trim())))
				found.add(a);
		found.sort(Comparator.comparing((JsonObject a) -> str(a, "publishDate")).reversed());
		return ok("查询成功", page(found, c, p));
	}

	private JsonObject productList(JsonObject c, JsonObject p) {
		String keyword = str(c, "keyword");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject x : products)
			if (blank(keyword) || str(x, "productName").contains(keyword.trim()) || str(x, "companyName").contains(keyword.trim()))
				found.add(x);
		// orderBy "2": most searched first; otherwise in catalogue order.
		if ("2".equals(str(c, "orderBy")))
			found.sort(Comparator.comparing((JsonObject x) -> -Double.parseDouble(str(x, "searchCount"))));
		return ok("查询成功", page(found, c, p));
	}

	/** One page of the list; CurrectPage / rowPerPage come in pageParam or conditionParam (default 1 / 10). */
	private static JsonObject page(List<JsonObject> all, JsonObject c, JsonObject p) {
		Integer page = count(str(p, "CurrectPage") != null ? str(p, "CurrectPage") : str(c, "CurrectPage"));
		Integer rows = count(str(p, "rowPerPage") != null ? str(p, "rowPerPage") : str(c, "rowPerPage"));
		page = page == null || page < 1 ? 1 : page;
		rows = rows == null || rows < 1 ? 10 : rows;
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * rows; i < Math.min(all.size(), page * rows); i++) list.add(all.get(i).deepCopy());
		JsonObject result = new JsonObject();
		result.addProperty("CurrectPage", page);
		result.addProperty("rowPerPage", rows);
		result.addProperty("counts", all.size());
		result.addProperty("pageCount", (all.size() + rows - 1) / rows);
		result.add("modelList", list);
		return result;
	}

	/** The article page the detail screens load (Browser/<id>), or null. */
	synchronized String articlePage(String id) {
		JsonObject a = find(articles, "id", id);
		if (a == null) return null;
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(str(a, "title")) + "</title></head>\n<body>\n<h3>"
				+ escape(str(a, "title")) + "</h3>\n<p><small>" + escape(str(a, "author")) + " " + escape(str(a, "publishDate"))
				+ "</small></p>\n" + str(a, "content") + "\n</body></html>\n";
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- uploads ----

	/** Stores an uploaded file; gives its path under /files/. */
	synchronized String storeUpload(String fileName, byte[] bytes) {
		String name = fileName == null ? "upload" : fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "/files/upload/" + (nextUpload++) + "-" + name;
		files.put(path, bytes);
		return path;
	}

	// ---- helpers ----

	/** A field as text: numbers and strings alike (customtype 1 and "1" are the same); null when absent. */
	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		if (e == null || e.isJsonNull()) return null;
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static boolean same(JsonObject o, String key, String value) {
		return value != null && value.equals(str(o, key));
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JsonObject find(List<JsonObject> list, String key, String value) {
		for (JsonObject o : list) if (same(o, key, value)) return o;
		return null;
	}

	static JsonObject ok(String msg, JsonElement result) {
		JsonObject reply = new JsonObject();
		reply.addProperty("error", 1);
		reply.addProperty("msg", msg);
		if (result != null) reply.add("result", result);
		return reply;
	}

	static JsonObject fail(String msg) {
		JsonObject reply = new JsonObject();
		reply.addProperty("error", 0);
		reply.addProperty("msg", msg);
		return reply;
	}
}
