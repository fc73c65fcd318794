// The backend's data and rules: in-memory tables of JSON rows (keys as the app reads them), seeded from seed.json.
package mcdc;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
	static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final ZoneId CN = ZoneId.of("Asia/Shanghai"); // the branches' clock: Changchun local time
	final Map<String, List<JSONObject>> tables = new HashMap<>();
	final Map<String, byte[]> pics = new HashMap<>();
	final Sms sms = new Sms();
	final Vod vod = new Vod();
	long seq = 10000;

	Store(String seed) throws Exception {
		JSONObject s = new JSONObject(Files.readString(Path.of(seed)));
		for (Iterator<String> it = s.keys(); it.hasNext();) {
			String n = it.next();
			JSONArray a = s.getJSONArray(n);
			for (int i = 0; i < a.length(); i++) t(n).add(a.getJSONObject(i));
		}
	}

	static final class Fail extends RuntimeException {
		Fail(String m) {
			super(m);
		}
	}

	static final class P {
		final Map<String, String> m;

		P(Map<String, String> m) {
			this.m = m;
		}

		String s(String k) {
			String v = m.get(k);
			return v == null || v.equals("null") ? "" : v.trim();
		}

		double d(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	interface Out {
		JSONObject of(JSONObject r) throws Exception;
	}

	static void need(boolean ok, String msg) {
		if (!ok) throw new Fail(msg);
	}

	static String now() {
		return LocalDateTime.now(CN).format(F);
	}

	static LocalDateTime at(String s) {
		try {
			return LocalDateTime.parse(s, F);
		} catch (Exception e) {
			return LocalDateTime.MAX;
		}
	}

	static String m(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	List<JSONObject> t(String n) {
		return tables.computeIfAbsent(n, k -> new ArrayList<>());
	}

	List<JSONObject> rows(String n, Predicate<JSONObject> f) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : t(n)) if (f.test(r)) l.add(r);
		return l;
	}

	JSONObject row(String n, String k, String v) {
		for (JSONObject r : t(n)) if (!v.isEmpty() && v.equals(r.optString(k))) return r;
		return null;
	}

	JSONObject get(String n, String k, String v, String msg) {
		JSONObject r = row(n, k, v);
		need(r != null, msg);
		return r;
	}

	JSONObject add(String n, String idKey, Object... kv) throws Exception {
		JSONObject r = new JSONObject().put(idKey, String.valueOf(++seq)).put("CREATED", now());
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		t(n).add(r);
		return r;
	}

	static JSONObject env(String status, String msg, Object data) throws Exception {
		return new JSONObject().put("status", status).put("msg", msg).put("data", data);
	}

	static JSONObject ok(Object data) throws Exception {
		return env("200", "", data);
	}

	static JSONObject pick(JSONObject r, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, r.has(k) ? r.get(k) : "");
		return o;
	}

	static boolean in(JSONObject r, String k, String v) {
		return Arrays.asList(r.optString(k).split(",")).contains(v);
	}

	static String first(String images) {
		return images.split(",")[0];
	}

	static List<JSONObject> newest(List<JSONObject> l) {
		Collections.reverse(l);
		l.sort(Comparator.comparing((JSONObject r) -> r.optString("CREATED")).reversed());
		return l;
	}

	/** Rows page by page (page, count), mapped for output; without page/count: all. */
	static JSONArray page(List<JSONObject> l, P p, Out f) throws Exception {
		int count = p.i("count", 100000), from = (p.i("page", 1) - 1) * count;
		JSONArray a = new JSONArray();
		for (int i = Math.max(from, 0); i < l.size() && i < from + count; i++) a.put(f.of(l.get(i)));
		return a;
	}

	static JSONArray all(List<JSONObject> l, String... keys) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject r : l) a.put(pick(r, keys));
		return a;
	}

	static double dist(String p, double lng, double lat) {
		String[] a = p.split(",");
		double x = Math.toRadians(Double.parseDouble(a[0]) - lng) * Math.cos(Math.toRadians(lat));
		return 6371000 * Math.hypot(x, Math.toRadians(Double.parseDouble(a[1]) - lat));
	}

	/** Open or not, from the branch's business hours HOURS "HH:mm-HH:mm". */
	static int isWork(JSONObject a) {
		String[] h = a.optString("HOURS", "00:00-24:00").split("-");
		String t = LocalTime.now(CN).toString().substring(0, 5);
		return t.compareTo(h[0]) >= 0 && t.compareTo(h[1]) < 0 ? 1 : 0;
	}

	JSONObject me(P p) {
		return get("member", "MEMBER_ID", p.s("memberid"), "请先登录");
	}

	JSONObject rider(String phone) {
		JSONObject r = row("member", "PHONE", phone);
		need(r != null && r.optString("QISHOU").equals("1"), "骑手不存在");
		return r;
	}

	static JSONObject memberOut(JSONObject m) throws Exception {
		return pick(m, "MEMBER_ID", "PHONE", "NICK", "AVATAR", "VIP", "YQM", "WALLET", "XFJE", "CREATED", "QISHOU", "QS", "ISWORK", "BELONG");
	}

	JSONObject dish(String id) {
		JSONObject d = row("dish", "DISH_ID", id);
		return d == null ? new JSONObject() : d;
	}

	static JSONObject dishOut(JSONObject d) throws Exception {
		return pick(d, "DISH_ID", "TITLE", "CONTENT", "MONEY", "CHF", "NUM", "SALE", "COMMENTS", "GOODCOM", "BADCOM", "HASIMAGE")
				.put("IMAGE", first(d.optString("IMAGE")));
	}

	/** A cart row or an order line: the dish's price and box fee until ordered, then the ones it was ordered at. */
	JSONObject line(JSONObject c) throws Exception {
		JSONObject d = dish(c.optString("DISHID"));
		return pick(c, "SHOPCAR_ID", "DISHID", "YL1", "PINGLUN", "COMTYPE", "PLIMAGE").put("TITLE", d.optString("TITLE"))
				.put("IMAGE", first(d.optString("IMAGE"))).put("MONEY", c.optString("MONEY", d.optString("MONEY")))
				.put("CHF", c.optString("CHF", d.optString("CHF", "0")));
	}

	List<JSONObject> cart(JSONObject me) {
		return rows("shopcar", c -> c.optString("MEMBERID").equals(me.optString("MEMBER_ID")) && c.optString("ORDERID").isEmpty());
	}

	JSONObject cartRow(JSONObject me, String dishid) {
		for (JSONObject c : cart(me)) if (c.optString("DISHID").equals(dishid)) return c;
		return null;
	}

	void toCart(JSONObject me, String dishid, int n) throws Exception {
		JSONObject c = cartRow(me, dishid);
		if (c == null) add("shopcar", "SHOPCAR_ID", "MEMBERID", me.getString("MEMBER_ID"), "DISHID", dishid, "YL1", n, "ORDERID", "");
		else c.put("YL1", c.optInt("YL1") + n);
	}

	List<JSONObject> lines(JSONObject o) {
		return rows("shopcar", c -> c.optString("ORDERID").equals(o.optString("ORDER_ID")));
	}

	JSONObject orderOut(JSONObject o) throws Exception {
		JSONObject r = pick(o, "ORDER_ID", "MONEY", "CREATED", "STATUS", "TYPE", "ISCOM", "HOTELPHONE", "ADDRESS", "NAME", "PHONE", "P",
				"CH", "YF", "JM", "FL", "QSNAME", "QSPHONE", "QSAVATAR", "REMARKS", "TABLEWARE", "PAYTYPE", "DININGTIME");
		if (!o.optString("YL3").isEmpty()) r.put("YL3", o.getString("YL3"));
		JSONArray ds = new JSONArray();
		for (JSONObject c : lines(o)) ds.put(line(c));
		return r.put("DISHS", ds);
	}

	JSONObject order(P p) {
		return get("order", "ORDER_ID", p.s("orderid"), "订单不存在");
	}

	void setDefault(String table, JSONObject r) throws Exception {
		for (JSONObject x : t(table)) if (x.optString("MEMBERID").equals(r.optString("MEMBERID"))) x.put("MOREN", x == r ? "1" : "0");
	}

	void debit(JSONObject m, double a, String title) throws Exception {
		need(m.optDouble("WALLET", 0) >= a - 0.001, "余额不足");
		m.put("WALLET", m(m.optDouble("WALLET", 0) - a));
		add("wallet", "WALLET_ID", "MEMBERID", m.getString("MEMBER_ID"), "MONEY", "-" + m(a), "TITLE", title);
	}

	void paid(JSONObject me, JSONObject o, String paytype) throws Exception {
		me.put("XFJE", m(me.optDouble("XFJE", 0) + o.optDouble("MONEY", 0)));
		o.put("STATUS", "0").put("PAYTYPE", paytype).put("PAYTIME", now());
		for (JSONObject c : lines(o)) {
			JSONObject d = dish(c.optString("DISHID"));
			d.put("NUM", d.optInt("NUM") - c.optInt("YL1")).put("SALE", d.optInt("SALE") + c.optInt("YL1"));
		}
		tick();
	}

	/** The provider's notice that the member's newest WeChat Pay/Alipay order is paid: only a test's own call sends it. */
	synchronized void settle(String memberId) throws Exception {
		List<JSONObject> l = rows("payorder", r -> r.optString("MEMBERID").equals(memberId) && r.optString("STATUS").equals("NOTPAY"));
		JSONObject po = l.get(l.size() - 1), me = row("member", "MEMBER_ID", memberId);
		po.put("STATUS", "SUCCESS");
		if (po.optString("TYPE").equals("1")) { // the plan's price and its bonus ZS (充100送10 credits 110)
			double a = po.optDouble("PRICE") + row("fmt", "FMT_ID", po.optString("ORDERID")).optDouble("ZS", 0);
			me.put("WALLET", m(me.optDouble("WALLET", 0) + a));
			add("wallet", "WALLET_ID", "MEMBERID", memberId, "MONEY", "+" + m(a), "TITLE", "余额充值");
		} else if (po.optString("TYPE").equals("3")) me.put("VIP", "1");
		else paid(me, row("order", "ORDER_ID", po.optString("ORDERID")), po.optString("CHANNEL").equals("wechat") ? "2" : "1");
	}

	/** What a payment is for: type "2" an unpaid order of the member, "1" a recharge plan, "3" a VIP plan (fmt rows). */
	JSONObject payTarget(P p, JSONObject me) throws Exception {
		String type = p.s("type").isEmpty() ? "2" : p.s("type");
		if (!type.equals("2")) {
			JSONObject plan = get("fmt", "FMT_ID", p.s("orderid"), "方案不存在");
			need(plan.optString("TYPE").equals(type.equals("1") ? "充值" : "会员"), "方案不存在");
			return plan;
		}
		JSONObject o = order(p);
		need(o.optString("MEMBERID").equals(me.optString("MEMBER_ID")), "订单不存在");
		need(!o.optString("STATUS").equals("4"), "订单已超时，请重新下单");
		need(o.optString("STATUS").equals("3"), "该订单已付款，请勿重复付款");
		for (JSONObject c : lines(o)) need(dish(c.optString("DISHID")).optInt("NUM") >= c.optInt("YL1"), dish(c.optString("DISHID")).optString("TITLE") + "库存不足");
		return o;
	}

	JSONObject providerOrder(P p, String channel) throws Exception {
		JSONObject me = me(p), target = payTarget(p, me);
		return add("payorder", "OUT_TRADE_NO", "CHANNEL", channel, "MEMBERID", me.getString("MEMBER_ID"), "ORDERID", p.s("orderid"),
				"TYPE", p.s("type"), "PRICE", target.optString("MONEY"), "STATUS", "NOTPAY");
	}

	/** Time passing: unpaid orders time out after 30 min; 堂食/自提 orders are eaten at their dining time; riders get paid deliveries. */
	void tick() throws Exception {
		LocalDateTime n = LocalDateTime.now(CN);
		for (JSONObject o : t("order")) {
			String st = o.optString("STATUS");
			if (st.equals("3") && at(o.optString("CREATED")).plusMinutes(30).isBefore(n)) o.put("STATUS", "4");
			if (st.equals("0") && !o.optString("TYPE").equals("1") && at(o.optString("DININGTIME")).isBefore(n)) o.put("STATUS", "1");
		}
		for (JSONObject o : t("order")) {
			if (!o.optString("STATUS").equals("0") || !o.optString("TYPE").equals("1")) continue;
			JSONObject q = null;
			for (JSONObject m : t("member"))
				if (q == null && m.optString("QISHOU").equals("1") && m.optInt("ISWORK") == 0 && m.optString("BELONG").equals(o.optString("BELONG"))
						&& rows("stroke", s -> s.optString("ORDERID").equals(o.optString("ORDER_ID")) && s.optString("QS").equals(m.optString("QS"))).isEmpty())
					q = m;
			if (q == null) continue;
			JSONObject a = row("agent", "AGENT_ID", o.optString("BELONG"));
			String times = n.plusMinutes(30).format(F);
			o.put("STATUS", "1").put("QS", q.optString("QS")).put("QSNAME", q.optString("NICK")).put("QSPHONE", q.optString("PHONE"))
					.put("QSAVATAR", q.optString("AVATAR")).put("YL3", "预计" + times.substring(11, 16) + "送达");
			add("stroke", "STROKE_ID", "QS", q.optString("QS"), "ORDERID", o.optString("ORDER_ID"), "HOTELNAME", a.optString("HOTELNAME"),
					"QIDIAN", a.optString("ADDRESS"), "NAME", o.optString("NAME"), "PHONE", o.optString("PHONE"), "ZHONGDIAN", o.optString("ADDRESS"),
					"P", o.optString("P"), "TIMES", times, "STATUS", "1", "SJ", a.optString("SJ", "5"), "REASON", "", "ENDCREATED", "");
			add("xxtz", "XXTZ_ID", "QS", q.optString("QS"), "ISREAD", "0",
					"CONTENT", "新的配送任务：" + a.optString("HOTELNAME") + " → " + o.optString("ADDRESS") + "，请于" + times.substring(11, 16) + "前送达");
		}
	}

	synchronized JSONObject call(String path, P p) throws Exception {
		try {
			tick();
			return route(path, p);
		} catch (Fail f) {
			if (path.equals("pay/wxToPay")) return new JSONObject().put("success", "false").put("status", "500").put("msg", f.getMessage());
			return env("500", f.getMessage(), f.getMessage());
		}
	}

	private JSONObject route(String path, P p) throws Exception {
		switch (path) {
		// A. branches and content
		case "agent/getlist": {
			double lng = p.d("mao1"), lat = p.d("mao2");
			List<JSONObject> l = rows("agent", a -> p.s("address").isEmpty() || a.optString("CITY").equals(p.s("address")));
			l.sort(Comparator.comparingDouble(a -> dist(a.optString("P"), lng, lat)));
			return ok(page(l, p, a -> pick(a, "AGENT_ID", "HOTELNAME", "ADDRESS", "CITY", "P", "PHONE", "HOURS")
					.put("ISWORK", isWork(a)).put("JULI", Math.round(dist(a.optString("P"), lng, lat)))));
		}
		case "agent/find": {
			JSONObject a = get("agent", "AGENT_ID", p.s("agentid"), "店铺不存在");
			return ok(pick(a, "AGENT_ID", "HOTELNAME", "ADDRESS", "CITY", "P", "PHONE", "HOURS").put("ISWORK", isWork(a)));
		}
		case "city/getlist":
			return ok(all(t("city"), "CITY"));
		case "ad/getlist":
		case "fmt/getlist":
			return ok(all(rows(path.substring(0, path.indexOf('/')), r -> in(r, "TYPE", p.s("type"))
					&& (r.optString("BELONG").isEmpty() || r.optString("BELONG").equals(p.s("belong")))),
					path.startsWith("ad") ? new String[] { "TITLE", "IMAGE" } : new String[] { "FMT_ID", "TYPE", "TITLE", "IMAGE", "MONEY", "ZS" }));
		case "tongue/getlist":
			return ok(page(newest(rows("tongue", r -> r.optString("TYPE").equals(p.s("type")) && (!p.s("zd").equals("1") || r.optString("ZD").equals("1")))),
					p, r -> pick(r, "TONGUE_ID", "TYPE", "TITLE", "IMAGE", "SUM", "CREATED")));
		case "tongue/find": {
			JSONObject r = get("tongue", "TONGUE_ID", p.s("tongueid"), "文章不存在");
			r.put("SUM", r.optInt("SUM") + 1);
			return ok(pick(r, "TONGUE_ID", "TYPE", "TITLE", "IMAGE", "SUM", "CONTENT", "CREATED"));
		}
		case "player/getplayerauth": {
			JSONObject v = p.s("tongueid").isEmpty() ? get("tongue", "VIDEOID", p.s("videoid"), "视频不存在") : get("tongue", "TONGUE_ID", p.s("tongueid"), "视频不存在");
			need(!v.optString("VIDEOID").isEmpty(), "视频不存在");
			return ok(pick(v, "TONGUE_ID", "TITLE", "IMAGE", "SUM").put("VideoId", v.getString("VIDEOID")).put("PlayAuth", vod.playAuth(v, p.s("__base"))));
		}
		case "video/getlist":
			return ok(page(rows("video", r -> r.optString("BELONG").equals(p.s("belongid"))), new P(Map.of("count", "6")), r -> pick(r, "ID", "TITLE", "IMAGE").put("ID", p.s("__base") + "/cam/" + r.optString("ID"))));
		case "version/getlist": {
			List<JSONObject> l = new ArrayList<>(t("version"));
			l.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("NUM")).reversed());
			return ok(all(l, "NUM", "PATH", "CONTENT"));
		}
		case "flgz/getlist":
			return ok(all(t("flgz"), "LV1", "LV2", "LV3"));
		case "apply/creat":
			need(!p.s("name").isEmpty() && p.s("phone").matches("1\\d{10}"), "请填写姓名和正确的手机号");
			add("apply", "APPLY_ID", "NAME", p.s("name"), "PHONE", p.s("phone"), "ADDR", p.s("addr"));
			return ok("");
		case "lost/saveLost":
			return ok("");
		case "pic/upload":
			need(p.m.containsKey("__file"), "请选择图片");
			return ok(new JSONObject().put("url", "/" + p.s("__file")));
		// B. dishes
		case "dishsort/getlist": {
			List<JSONObject> l = rows("dishsort", r -> r.optString("BELONG").equals(p.s("belong")) && r.optString("TYPE").equals(p.s("type")));
			need(!l.isEmpty(), "暂无分类");
			return ok(all(l, "DISHSORT_ID", "TITLE"));
		}
		case "dish/getlist":
			return ok(page(rows("dish", d -> d.optString("BELONG").equals(p.s("belong"))
					&& (d.optString("DISHSORT_ID").equals(p.s("fl")) || in(d, "TYPE", p.s("fl")))), p, Store::dishOut));
		case "dish/getlistAll":
			return ok(page(rows("dish", d -> d.optString("BELONG").equals(p.s("belong")) && d.optString("TITLE").contains(p.s("keyword"))
					&& !in(d, "TYPE", "会员福利")), p, Store::dishOut)); // members' dishes only through the 会员福利 tile
		case "dish/find":
			return ok(dishOut(get("dish", "DISH_ID", p.s("dishid"), "菜品不存在")).put("IMAGE", dish(p.s("dishid")).optString("IMAGE")));
		// C. cart
		case "shopcar/getlist": {
			List<JSONObject> l = cart(me(p));
			need(!l.isEmpty(), "购物车为空");
			return ok(page(l, new P(Map.of()), this::line));
		}
		case "shopcar/add":
		case "shopcar/change": {
			JSONObject me = me(p), d = get("dish", "DISH_ID", p.s("dishid"), "菜品不存在"), c = cartRow(me, p.s("dishid"));
			boolean add = path.endsWith("add");
			need(add || c != null, "购物车中没有该菜品");
			int n = add ? (c == null ? 0 : c.optInt("YL1")) + 1 : p.i("num", 0);
			if (c == null || n > c.optInt("YL1")) {
				JSONObject a = row("agent", "AGENT_ID", d.optString("BELONG"));
				need(a == null || isWork(a) == 1, "商家已休息！");
				need(d.optInt("NUM") > 0, "已售空");
				need(n <= d.optInt("NUM"), "库存不足");
			}
			if (n < 1) t("shopcar").remove(c);
			else if (c == null) toCart(me, p.s("dishid"), 1);
			else c.put("YL1", n);
			return ok("");
		}
		case "shopcar/del": {
			JSONObject c = get("shopcar", "SHOPCAR_ID", p.s("shopcarid"), "购物车中没有该菜品");
			need(c.optString("ORDERID").isEmpty() && (p.s("memberid").isEmpty() || p.s("memberid").equals(c.optString("MEMBERID"))), "购物车中没有该菜品");
			t("shopcar").remove(c);
			return ok("");
		}
		case "shopcar/clean":
			t("shopcar").removeAll(cart(me(p)));
			return ok("");
		// D. orders
		case "order/creat": {
			JSONObject me = me(p), a = get("agent", "AGENT_ID", p.s("belong"), "请选择店铺");
			need(isWork(a) == 1, "商家已休息！");
			String type = p.s("type");
			need(type.matches("[123]"), "请选择就餐方式");
			need(!type.equals("1") || (!p.s("address").isEmpty() && p.s("p").contains(",")), "请选择收货地址");
			need(!p.s("phone").isEmpty(), "请填写联系电话");
			String[] ids = p.s("shopcars").split(","), nums = p.s("num").split(",");
			need(!p.s("shopcars").isEmpty() && ids.length == nums.length, "请选择商品！");
			List<JSONObject> cs = new ArrayList<>();
			for (int i = 0; i < ids.length; i++) {
				JSONObject c = row("shopcar", "SHOPCAR_ID", ids[i]);
				need(c != null && cart(me).contains(c), "购物车已变化，请重新下单");
				JSONObject d = dish(c.optString("DISHID"));
				int n = Integer.parseInt(nums[i].trim());
				need(n > 0 && n <= d.optInt("NUM"), d.optString("TITLE") + "库存不足");
				need(d.optString("BELONG").equals(p.s("belong")), d.optString("TITLE") + "不属于本店");
				c.put("YL1", n);
				cs.add(c);
			}
			need(p.d("money") > 0, "金额有误");
			JSONObject o = add("order", "ORDER_ID", "MEMBERID", me.getString("MEMBER_ID"), "BELONG", p.s("belong"), "HOTELPHONE", a.optString("PHONE"),
					"STATUS", "3", "ISCOM", "0", "DEL", "0", "TYPE", type, "MONEY", m(p.d("money")), "CH", m(p.d("ch")), "YF", m(p.d("yf")),
					"JM", m(p.d("jm")), "FL", m(p.d("fl")), "TABLEWARE", p.s("tableware"), "REMARKS", p.s("remarks"), "PAYTYPE", p.s("paytype"),
					"DININGTIME", p.s("diningtime"), "ADDRESS", p.s("address"), "NAME", p.s("name"), "PHONE", p.s("phone"), "P", p.s("p"),
					"HASINVOICE", p.s("hasinvoice"), "INVOICETYPE", p.s("invoicetype"), "LOOKUP", p.s("lookup"), "TAXNUMBER", p.s("taxnumber"),
					"QS", "", "QSNAME", "", "QSPHONE", "", "QSAVATAR", "");
			for (JSONObject c : cs) {
				JSONObject d = dish(c.optString("DISHID"));
				c.put("ORDERID", o.getString("ORDER_ID")).put("MONEY", d.optString("MONEY")).put("CHF", d.optString("CHF", "0"));
			}
			return ok(new JSONObject().put("ORDER_ID", o.getString("ORDER_ID")));
		}
		case "order/getlist": {
			JSONObject me = me(p);
			List<JSONObject> l = newest(rows("order", o -> o.optString("MEMBERID").equals(me.optString("MEMBER_ID")) && !o.optString("DEL").equals("1")));
			need(!l.isEmpty(), "暂无订单");
			return ok(page(l, p, this::orderOut));
		}
		case "order/find":
			return ok(orderOut(order(p)));
		case "order/again": {
			JSONObject me = me(p);
			int n = 0;
			for (String id : p.s("shopcars").split(",")) {
				JSONObject c = row("shopcar", "SHOPCAR_ID", id.trim());
				JSONObject o = c == null ? null : row("order", "ORDER_ID", c.optString("ORDERID"));
				if (o == null || !o.optString("MEMBERID").equals(me.optString("MEMBER_ID"))) continue;
				toCart(me, c.optString("DISHID"), c.optInt("YL1"));
				n++;
			}
			need(n > 0, "订单不存在");
			return ok("");
		}
		case "order/del": {
			JSONObject o = order(p);
			String st = o.optString("STATUS");
			need(!st.equals("0") && !(st.equals("1") && o.optString("TYPE").equals("1")), "订单进行中，无法删除");
			o.put("DEL", "1");
			return ok("");
		}
		// E. payment
		case "pay/wxToPay":
			return new JSONObject().put("success", "true").put("status", "200").put("msg", "")
					.put("data", Pay.wechat(providerOrder(p, "wechat").getString("OUT_TRADE_NO")));
		case "pay/payforali": {
			JSONObject po = providerOrder(p, "alipay");
			return ok(Pay.alipay(po.getString("OUT_TRADE_NO"), po.getString("PRICE"), p.s("type").equals("2") ? "快乐厨房订单" : "快乐厨房充值"));
		}
		case "pay/paybywallet": {
			JSONObject me = me(p), target = payTarget(p, me);
			need(!p.s("type").equals("1"), "余额不能用于充值");
			double a = target.optDouble("MONEY", 0);
			if (p.s("type").equals("3")) {
				debit(me, a, "购买会员");
				me.put("VIP", "1");
				return ok("");
			}
			debit(me, a, "购买商品");
			paid(me, target, "3");
			return ok("");
		}
		// F. comments
		case "comment/getlist": {
			String type = p.s("type");
			return ok(page(newest(rows("shopcar", c -> c.optString("DISHID").equals(p.s("dishid")) && !c.optString("COMTYPE").isEmpty()
					&& (type.equals("1") || type.equals("2") ? c.optString("COMTYPE").equals(type) : !type.equals("3") || !c.optString("PLIMAGE").isEmpty()))), p, c -> {
						JSONObject u = row("member", "MEMBER_ID", c.optString("MEMBERID"));
						return pick(c, "PINGLUN", "PLIMAGE", "COMTYPE").put("CREATED", c.optString("COMCREATED"))
								.put("NICK", u == null ? "" : u.optString("NICK")).put("AVATAR", u == null ? "" : u.optString("AVATAR"));
					}));
		}
		case "comment/creatorder": {
			JSONObject o = order(p);
			need(o.optString("STATUS").equals("2"), "订单未完成，不能评价");
			need(!o.optString("ISCOM").equals("1"), "该订单已评价");
			o.put("ISCOM", "1").put("SCORE", p.s("score")).put("QSPINGLUN", p.s("pinglun"));
			return ok("");
		}
		case "comment/creat": {
			JSONObject c = get("shopcar", "SHOPCAR_ID", p.s("shopcarid"), "菜品不存在");
			JSONObject o = row("order", "ORDER_ID", c.optString("ORDERID"));
			need(o != null && o.optString("STATUS").equals("2"), "订单未完成，不能评价");
			need(c.optString("COMTYPE").isEmpty(), "该菜品已评价");
			String type = p.s("type").matches("[012]") ? p.s("type") : "1";
			c.put("COMTYPE", type).put("PINGLUN", p.s("text")).put("PLIMAGE", p.s("image")).put("COMCREATED", now());
			JSONObject d = dish(c.optString("DISHID"));
			d.put("COMMENTS", d.optInt("COMMENTS") + 1).put("GOODCOM", d.optInt("GOODCOM") + (type.equals("1") ? 1 : 0))
					.put("BADCOM", d.optInt("BADCOM") + (type.equals("2") ? 1 : 0)).put("HASIMAGE", d.optInt("HASIMAGE") + (p.s("image").isEmpty() ? 0 : 1));
			return ok("");
		}
		case "comment/find": {
			JSONArray a = new JSONArray();
			for (JSONObject c : lines(order(p))) a.put(pick(line(c), "TITLE", "IMAGE", "PINGLUN", "COMTYPE", "PLIMAGE", "SHOPCAR_ID"));
			return ok(new JSONObject().put("shopcar", a));
		}
		// G. addresses
		case "address/find": {
			JSONObject me = me(p);
			List<JSONObject> l = rows("address", r -> r.optString("MEMBERID").equals(me.optString("MEMBER_ID")) && r.optString("MOREN").equals("1"));
			need(!l.isEmpty(), "暂无默认地址");
			return ok(pick(l.get(0), "ADDRESS_ID", "NAME", "PHONE", "ADDR", "SHDZ", "P", "MOREN"));
		}
		case "address/getlist": {
			JSONObject me = me(p);
			List<JSONObject> l = rows("address", r -> r.optString("MEMBERID").equals(me.optString("MEMBER_ID")));
			l.sort(Comparator.comparing((JSONObject r) -> r.optString("MOREN")).reversed());
			return ok(all(l, "ADDRESS_ID", "NAME", "PHONE", "ADDR", "SHDZ", "P", "MOREN"));
		}
		case "address/creat":
		case "address/change": {
			JSONObject me = me(p);
			need(!p.s("name").isEmpty() && p.s("phone").matches("1\\d{10}") && !p.s("addr").isEmpty() && p.s("p").contains(","), "请完整填写联系人、手机号和地址");
			JSONObject r = path.endsWith("creat") ? add("address", "ADDRESS_ID", "MEMBERID", me.getString("MEMBER_ID"), "MOREN", "0")
					: get("address", "ADDRESS_ID", p.s("addressid"), "地址不存在");
			need(r.optString("MEMBERID").equals(me.optString("MEMBER_ID")), "地址不存在");
			for (String k : new String[] { "name", "phone", "addr", "shdz", "p" }) r.put(k.toUpperCase(), p.s(k));
			if (p.s("moren").equals("1") || rows("address", x -> x.optString("MEMBERID").equals(me.optString("MEMBER_ID"))).size() == 1) setDefault("address", r);
			else if (p.s("moren").equals("0")) r.put("MOREN", "0");
			return ok(pick(r, "ADDRESS_ID"));
		}
		case "address/del":
			t("address").remove(get("address", "ADDRESS_ID", p.s("addressid"), "地址不存在"));
			return ok("");
		// H. invoices
		case "invoice/getlist": {
			String id = p.s("memberid");
			return ok(all(rows("invoice", r -> !id.isEmpty() && r.optString("MEMBERID").equals(id)), "INVOICE_ID", "INVOICETYPE", "LOOKUP", "TAXNUMBER", "MOREN"));
		}
		case "invoice/creat":
		case "invoice/change": {
			JSONObject me = me(p);
			need(!p.s("lookup").isEmpty(), "请填写发票抬头");
			need(!p.s("invoicetype").equals("1") || !p.s("taxnumber").isEmpty(), "请填写纳税人识别号");
			JSONObject r = path.endsWith("creat") ? add("invoice", "INVOICE_ID", "MEMBERID", me.getString("MEMBER_ID"), "MOREN", "0")
					: get("invoice", "INVOICE_ID", p.s("invoiceid"), "发票不存在");
			need(r.optString("MEMBERID").equals(me.optString("MEMBER_ID")), "发票不存在");
			r.put("INVOICETYPE", p.s("invoicetype").equals("0") ? "0" : "1").put("LOOKUP", p.s("lookup")).put("TAXNUMBER", p.s("taxnumber"));
			if (p.s("moren").equals("1")) setDefault("invoice", r);
			return ok(pick(r, "INVOICE_ID"));
		}
		case "invoice/del":
			t("invoice").remove(get("invoice", "INVOICE_ID", p.s("invoiceid"), "发票不存在"));
			return ok("");
		// I. members
		case "member/sendcode":
		case "member/changePwd": {
			need(p.s("phone").matches("1\\d{10}"), "请输入正确的手机号");
			need(path.endsWith("sendcode") || row("member", "PHONE", p.s("phone")) != null, "该手机号未注册");
			sms.send(p.s("phone"), path.endsWith("sendcode") ? "" : "修改密码");
			return ok("");
		}
		case "member/register": {
			need(p.s("phone").matches("1\\d{10}"), "请输入正确的手机号");
			need(row("member", "PHONE", p.s("phone")) == null, "该手机号已注册");
			need(p.s("password").length() >= 6, "密码不能少于6位");
			need(p.s("byqm").isEmpty() || row("member", "YQM", p.s("byqm")) != null, "邀请码不存在");
			need(sms.check(p.s("phone"), p.s("code")), "验证码错误");
			String yqm;
			do yqm = String.valueOf(100000 + (int) (Math.random() * 900000)); while (row("member", "YQM", yqm) != null);
			JSONObject m = add("member", "MEMBER_ID", "PHONE", p.s("phone"), "PASSWORD", p.s("password"), "NICK", "用户" + p.s("phone").substring(7),
					"AVATAR", "", "VIP", "0", "YQM", yqm, "BYQM", p.s("byqm"), "WALLET", "0", "XFJE", "0", "QISHOU", "0", "QS", "", "ISWORK", 0,
					"BELONG", "", "DEVICEID", p.s("deviceid"));
			return ok(memberOut(m));
		}
		case "member/loginbyPwd": {
			JSONObject m = row("member", "PHONE", p.s("phone"));
			need(m != null && m.optString("PASSWORD").equals(p.s("password")), "手机号或密码错误");
			return ok(memberOut(m));
		}
		case "member/loginbyCode": {
			JSONObject m = get("member", "PHONE", p.s("phone"), "该手机号未注册");
			need(sms.check(p.s("phone"), p.s("code")), "验证码错误");
			return ok(memberOut(m));
		}
		case "member/changePwd2": {
			JSONObject m = get("member", "PHONE", p.s("phone"), "该手机号未注册");
			need(p.s("password").length() >= 6, "密码不能少于6位");
			need(sms.check(p.s("phone"), p.s("code")), "验证码错误");
			m.put("PASSWORD", p.s("password"));
			return ok("密码修改成功");
		}
		case "member/find":
			return ok(memberOut(me(p)));
		case "member/change": {
			JSONObject m = me(p);
			need(p.s("nick").length() <= 8, "昵称不能超过8个字");
			if (!p.s("nick").isEmpty()) m.put("NICK", p.s("nick"));
			if (!p.s("avatar").isEmpty()) m.put("AVATAR", p.s("avatar"));
			return ok(memberOut(m));
		}
		// J. wallet, bank cards, withdrawals
		case "wallet/getlist": {
			JSONObject me = me(p);
			return ok(page(newest(rows("wallet", r -> r.optString("MEMBERID").equals(me.optString("MEMBER_ID")))), p, r -> pick(r, "WALLET_ID", "MONEY", "TITLE", "CREATED")));
		}
		case "bankcard/getlist": {
			JSONObject me = me(p);
			List<JSONObject> l = rows("bankcard", r -> r.optString("MEMBERID").equals(me.optString("MEMBER_ID")));
			need(!l.isEmpty(), "暂无银行卡");
			return ok(all(l, "BANKCARD_ID", "BANKNAME", "WEIHAO", "NAME", "IDCARD"));
		}
		case "bankcard/creat": {
			JSONObject me = me(p);
			String no = p.s("idcard").replace(" ", "");
			need(!p.s("bankname").isEmpty() && !p.s("name").isEmpty(), "请填写开户行和持卡人");
			need(no.matches("\\d{12,19}"), "请输入正确的银行卡号");
			add("bankcard", "BANKCARD_ID", "MEMBERID", me.getString("MEMBER_ID"), "BANKNAME", p.s("bankname"), "NAME", p.s("name"), "IDCARD", no,
					"WEIHAO", no.substring(no.length() - 4), "CARTYPE", p.s("cartype"));
			return ok("");
		}
		case "bankcard/del":
			t("bankcard").remove(get("bankcard", "BANKCARD_ID", p.s("bankcardid"), "银行卡不存在"));
			return ok("");
		case "tx/find":
			if (me(p).optDouble("WALLET", 0) > 0) return ok("");
			return env("500", "未满足", "");
		case "tx/creat": {
			JSONObject me = me(p);
			double a = p.d("money");
			need(a > 0 && a > p.d("shouxufei"), "请按要求输入金额!");
			need(!p.s("zhanghao").isEmpty() && !p.s("name").isEmpty(), "请选择银行卡");
			need(me.optDouble("WALLET", 0) >= a - 0.001, "余额不足");
			me.put("WALLET", m(me.optDouble("WALLET", 0) - a));
			add("tx", "TX_ID", "MEMBERID", me.getString("MEMBER_ID"), "MONEY", m(a), "SHOUXUFEI", m(p.d("shouxufei")), "NAME", p.s("name"),
					"ZHANGHAO", p.s("zhanghao"), "YH", p.s("yh"), "PHONE", p.s("phone"), "STATUS", "0", "BZ", "", "YL1", now());
			return ok("");
		}
		case "tx/getlist": {
			JSONObject me = me(p);
			return ok(page(newest(rows("tx", r -> r.optString("MEMBERID").equals(me.optString("MEMBER_ID")))), p, r -> pick(r, "TX_ID", "MONEY", "YH", "YL1", "STATUS", "BZ")));
		}
		// K. riders
		case "rider/change": {
			JSONObject q = rider(p.s("phone"));
			need(p.s("status").matches("[01]"), "状态有误");
			q.put("ISWORK", Integer.parseInt(p.s("status")));
			tick();
			return ok("");
		}
		case "rider/jrsr": {
			String qs = rider(p.s("phone")).optString("QS"), today = now().substring(0, 10);
			double sum = 0;
			for (JSONObject s : rows("stroke", s -> s.optString("QS").equals(qs) && s.optString("STATUS").equals("2") && s.optString("ENDCREATED").startsWith(today)))
				sum += s.optDouble("SJ", 0);
			return ok(new JSONObject().put("SJ", m(sum)));
		}
		case "rider/mx": {
			String qs = rider(p.s("phone")).optString("QS");
			List<JSONObject> l = rows("stroke", s -> s.optString("QS").equals(qs) && s.optString("STATUS").equals("2") && s.optString("ENDCREATED").startsWith(p.s("keyword")));
			l.sort(Comparator.comparing((JSONObject s) -> s.optString("ENDCREATED")).reversed());
			return ok(page(l, p, s -> pick(s, "STROKE_ID", "ORDERID", "SJ", "ENDCREATED")));
		}
		case "stroke/getlist":
		case "stroke/getoldlist": {
			String st = p.s("status"), today = now().substring(0, 10);
			boolean current = path.endsWith("getlist");
			List<JSONObject> l = newest(rows("stroke", s -> s.optString("QS").equals(p.s("qs"))
					&& current == s.optString("CREATED").startsWith(today)
					&& (st.equals("1") || st.equals("2") ? s.optString("STATUS").equals(st) : !s.optString("STATUS").matches("[12]"))));
			need(!l.isEmpty(), "暂无任务");
			return ok(page(l, p, s -> pick(s, "STROKE_ID", "ORDERID", "HOTELNAME", "QIDIAN", "NAME", "PHONE", "ZHONGDIAN", "P", "TIMES", "STATUS", "SJ", "REASON")));
		}
		case "stroke/change": {
			JSONObject s = get("stroke", "STROKE_ID", p.s("strokeid"), "任务不存在");
			need(s.optString("STATUS").equals("1"), "该任务已处理");
			need(p.s("status").matches("[23]"), "状态有误");
			need(p.s("status").equals("2") || !p.s("reason").isEmpty(), "请输入无法配送的原因");
			JSONObject o = row("order", "ORDER_ID", s.optString("ORDERID"));
			s.put("STATUS", p.s("status")).put("REASON", p.s("reason")).put("ENDCREATED", now());
			if (p.s("status").equals("2")) {
				JSONObject q = row("member", "QS", s.optString("QS"));
				if (o != null) o.put("STATUS", "2").put("YL3", "");
				q.put("WALLET", m(q.optDouble("WALLET", 0) + s.optDouble("SJ", 0)));
				add("wallet", "WALLET_ID", "MEMBERID", q.getString("MEMBER_ID"), "MONEY", "+" + m(s.optDouble("SJ", 0)), "TITLE", "配送收入");
			} else if (o != null) {
				o.put("STATUS", "0").put("QS", "").put("QSNAME", "").put("QSPHONE", "").put("QSAVATAR", "").put("YL3", "");
				tick();
			}
			return ok("");
		}
		case "xxtz/getlist": {
			List<JSONObject> l = newest(rows("xxtz", r -> r.optString("QS").equals(p.s("qs"))));
			int unread = 0;
			for (JSONObject r : l) unread += r.optString("ISREAD").equals("0") ? 1 : 0;
			return ok(page(l, p, r -> pick(r, "XXTZ_ID", "CONTENT", "ISREAD", "CREATED"))).put("nums", unread);
		}
		case "xxtz/change":
			get("xxtz", "XXTZ_ID", p.s("xxtzid"), "消息不存在").put("ISREAD", "1");
			return ok("");
		default:
			return env("500", "接口不存在：" + path, "");
		}
	}
}
