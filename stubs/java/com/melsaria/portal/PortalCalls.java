/*
 * Part of the stand-in for the house portal server (see PortalServer): answers every call the app
 * makes to GlobleVar.SITE_URL (GET ?Type=…|Module=…, listed in the project's portal-api notes) and the
 * feedback post, from the data of stubs/portal-data.json; sign-ups, members, feedback, message states
 * and push switches are kept in memory.
 */
package com.melsaria.portal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalCalls {
	static final String HOST = "http://www.house-portal.example";
	// the lists page until a page comes back empty; the client fixes no size, 10 a page
	static final int PAGE_SIZE = 10;
	static final String[] NEWS_ROW = { "NewsID", "NewsTitle", "Intro", "Img", "UpdateTime" };

	static class Answer {
		final int status;
		final JSONObject json;

		Answer(int status, JSONObject json) {
			this.status = status;
			this.json = json;
		}
	}

	private final JSONObject data;
	// the special offers' hour offsets count from the hour the data was loaded
	private final long loadedHour;
	private final Map<String, Integer> msgState = new HashMap<String, Integer>(); // DeviceId/ID -> 1 unread, 2 read, 3 deleted
	private final Map<String, String> pushSwitch = new HashMap<String, String>(); // DeviceId -> PushStatus
	private final Map<String, String> pushShown = new HashMap<String, String>(); // message ID -> RePush Status
	private final Map<Integer, JSONArray> signUps = new HashMap<Integer, JSONArray>(); // CheapID -> sign-ups
	private final JSONArray members = new JSONArray();
	private final JSONArray feedbacks = new JSONArray();

	PortalCalls(JSONObject data) {
		this.data = data;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		loadedHour = c.getTimeInMillis();
	}

	JSONObject version() {
		return data.optJSONObject("Version");
	}

	String downloadPath() {
		return version().optString("DownAPK").substring(HOST.length()).toLowerCase();
	}

	synchronized String newsPage(int id) {
		JSONObject n = find("News", "NewsID", id);
		if (n == null) {
			return null;
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + n.optString("NewsTitle") + "</title></head><body><h1>"
				+ n.optString("NewsTitle") + "</h1><p>" + n.optString("UpdateTime") + " " + n.optString("CopyFrom")
				+ "</p>" + n.optString("Content") + "</body></html>";
	}

	synchronized JSONObject feedback(Map<String, String> form) throws JSONException {
		String content = form.containsKey("Content") ? form.get("Content").trim() : "";
		if (content.length() == 0) {
			return re("0", "反馈内容不能为空");
		}
		feedbacks.put(new JSONObject().put("Content", content).put("from", form.get("from")).put("Time", now()));
		return re("1", "感谢您的意见，我们会尽快处理");
	}

	synchronized Answer answer(Map<String, String> q) throws JSONException {
		String module = q.containsKey("Module") ? q.get("Module") : "";
		String type = q.containsKey("Type") ? q.get("Type") : "";
		String t = q.containsKey("T") ? q.get("T") : "";
		int page = num(q, "Page", 1);
		if (module.equals("")) {
			if (type.equals("Start")) {
				return start(num(q, "Width", 0), num(q, "Height", 0));
			} else if (type.equals("Push")) {
				return push(q);
			} else if (type.equals("SetPush")) {
				String status = q.get("PushStatus");
				if (!"0".equals(status) && !"1".equals(status)) {
					return ok(re("0", "PushStatus 只能是 0 或 1"));
				}
				if (device(q).length() == 0) { // the switch is kept per device
					return ok(re("0", "没有设备号"));
				}
				pushSwitch.put(device(q), status);
				return ok(re("1", "操作成功").put("PushStatus", status));
			} else if (type.equals("RePush")) {
				JSONObject m = find("Messages", "ID", num(q, "ID", -1));
				if (m == null) {
					return missing("没有这条消息");
				}
				pushShown.put(m.getString("ID"), q.get("Status"));
				return ok(re("1", "已记录"));
			} else if (type.equals("ChkVer")) {
				return ok(pick(version(), "NewVer", "InnerVer", "DownAPK"));
			} else if (type.equals("About")) {
				return ok(pick(data.getJSONObject("About"), "Des", "About"));
			} else if (type.equals("GetNewsClass")) {
				return ok(new JSONObject().put("ArrDate", rows(items("NewsClasses"), "ID", "Value")));
			} else if (type.equals("ListNews")) {
				if (find("NewsClasses", "ID", num(q, "ID", -1)) == null) {
					return missing("没有这个资讯分类");
				}
				return ok(new JSONObject().put("List", page(news("ClassID", num(q, "ID", -1)), page, NEWS_ROW)));
			} else if (type.equals("ProjDistrict")) {
				JSONObject home = data.getJSONObject("BuildingHome");
				JSONArray districts = rows(items("Districts"), "DistrictID", "District", "DistrictPic");
				while (districts.length() > 9) {
					districts.remove(9);
				}
				return ok(new JSONObject().put("EliteProjPic", home.getString("EliteProjPic"))
						.put("CREPic", home.getString("CREPic"))
						.put("Cheap", new JSONArray().put(new JSONObject().put("DistrictPic", home.getString("CheapPic"))))
						.put("District", districts));
			}
		} else if (module.equals("News")) {
			if (type.equals("TopPic")) {
				return ok(new JSONObject().put("List", rows(news("Top", 1), "NewsID", "NewsTitle", "Img", "Intro")));
			}
			JSONObject n = find("News", "NewsID", num(q, "NewsID", -1));
			if (n == null) {
				return missing("没有这条资讯");
			}
			if (type.equals("Related")) {
				List<JSONObject> related = news("ClassID", n.getInt("ClassID"));
				related.remove(n);
				return ok(new JSONObject().put("List", first(related, num(q, "Num", 5), NEWS_ROW)));
			} else if (type.equals("Show")) {
				return ok(pick(n, "NewsID", "NewsTitle", "CopyFrom", "Author", "UpdateTime", "Content")
						.put("NewsUrl", HOST + "/news/" + n.getInt("NewsID") + ".html"));
			}
		} else if (module.equals("ProjRelated")) {
			int id = num(q, "ProjID", -1);
			if (find("Projects", "ProjectID", id) == null) {
				return missing("没有这个楼盘");
			}
			return ok(new JSONObject().put("List", rows(news("ProjID", id), NEWS_ROW)));
		} else if (module.equals("ListProject")) {
			List<JSONObject> list;
			if (type.equals("0")) {
				list = where(items("Projects"), "Elite", 1);
			} else if (find("Districts", "DistrictID", num(q, "Type", -1)) != null) {
				list = where(items("Projects"), "DistrictID", num(q, "Type", -1));
			} else {
				return missing("没有这个区域");
			}
			return ok(new JSONObject().put("List", page(list, page, "ProjectID", "Project", "Img")));
		} else if (module.equals("Project")) {
			JSONObject p = find("Projects", "ProjectID", num(q, "ProjectID", -1));
			if (p == null) {
				return missing("没有这个楼盘");
			}
			return ok(copy(p, "DistrictID", "Elite").put("District", district(p))
					.put("ProjUrl", HOST + "/project/" + p.getInt("ProjectID") + ".html"));
		} else if (module.equals("ListHuxing")) {
			JSONObject p = find("Projects", "ProjectID", num(q, "ProjID", -1));
			if (p == null) {
				return missing("没有这个楼盘");
			}
			JSONArray list = new JSONArray();
			for (JSONObject h : where(items("Huxings"), "ProjID", p.getInt("ProjectID"))) {
				list.put(pick(h, "HuxingID", "FloorNum", "Huxing", "BuildArea").put("Project", p.getString("Project")));
			}
			return ok(new JSONObject().put("List", list));
		} else if (module.equals("Huxing")) {
			JSONObject h = find("Huxings", "HuxingID", num(q, "HuxingID", -1));
			if (h == null) {
				return missing("没有这个户型");
			}
			return ok(copy(h, "ProjID").put("Project", find("Projects", "ProjectID", h.getInt("ProjID")).getString("Project"))
					.put("HuxingUrl", HOST + "/huxing/" + h.getInt("HuxingID") + ".html"));
		} else if (module.equals("HotKey")) {
			JSONArray keys = new JSONArray();
			JSONArray hot = data.getJSONArray("HotKeys");
			for (int i = 0; i < hot.length(); i++) {
				keys.put(new JSONObject().put("KeyWord", hot.getString(i)));
			}
			return ok(new JSONObject().put("ArrDate", keys));
		} else if (module.equals("ProjectSearch")) {
			String word = q.containsKey("SearchWord") ? q.get("SearchWord").trim().toLowerCase() : "";
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject p : items("Projects")) {
				if (word.length() > 0 && p.getString("Project").toLowerCase().contains(word)) {
					found.add(p);
				}
			}
			return ok(new JSONObject().put("ArrDate", rows(found, "ProjectID", "Project", "Img")));
		} else if (module.equals("CreNew")) {
			if (t.equals("List")) {
				JSONArray list = new JSONArray();
				for (JSONObject c : page(items("Commercial"), page)) {
					list.put(pick(c, "CreName", "DefaultPic", "inArea").put("ID", c.getInt("CreID")));
				}
				return ok(new JSONObject().put("ArrDate", list));
			} else if (t.equals("Show")) {
				JSONObject c = find("Commercial", "CreID", num(q, "ID", -1));
				if (c == null) {
					return missing("没有这个商业地产");
				}
				return ok(copy(c, "DistrictID").put("District", district(c))
						.put("AllPicNum", c.getJSONArray("AllPicArr").length())
						.put("ArrRelated", rows(news("CreID", c.getInt("CreID")), NEWS_ROW)));
			}
		} else if (module.equals("Cheap")) {
			if (t.equals("List")) {
				JSONArray list = new JSONArray();
				for (JSONObject c : page(items("Cheap"), page)) {
					list.put(pick(c, "DefaultPic", "Title", "Area", "Layout", "Price").put("ID", c.getInt("CheapID"))
							.put("District", district(c)));
				}
				return ok(new JSONObject().put("ArrDate", list));
			}
			JSONObject c = find("Cheap", "CheapID", num(q, "ID", -1));
			if (t.equals("Show")) {
				if (c == null) {
					return missing("没有这个特价房");
				}
				return ok(pick(c, "CheapID", "Title", "DefaultPic", "Describe", "Intro", "Tel")
						.put("StartTime", hours(c.getInt("StartHours"))).put("EndTime", hours(c.getInt("EndHours")))
						.put("ApplyNum", String.valueOf(applyNum(c))));
			} else if (t.equals("Post")) {
				return ok(signUp(c, q));
			}
		} else if (module.equals("ListCS") || module.equals("ListCZ")) {
			boolean cs = module.equals("ListCS");
			return ok(new JSONObject().put("List", page(items(cs ? "SecondHand" : "Rental"), page, "HouseID", "Img", "Title",
					"Huxing", "BuildArea", "Floor", "WuyeType", cs ? "TotalPrice" : "RentPrice")));
		} else if (module.equals("HouseCS") || module.equals("HouseCZ")) {
			boolean cs = module.equals("HouseCS");
			JSONObject h = find(cs ? "SecondHand" : "Rental", "HouseID", num(q, "HouseID", -1));
			if (h == null) {
				return missing("没有这个房源");
			}
			return ok(copy(h, "DistrictID").put("District", district(h))
					.put("HouseUrl", HOST + "/house/" + (cs ? "cs/" : "cz/") + h.getInt("HouseID") + ".html"));
		} else if (module.equals("NFH")) {
			if (t.equals("Post")) {
				String name = q.containsKey("UserName") ? q.get("UserName").trim() : "";
				String tel = q.containsKey("Tel") ? q.get("Tel").trim() : "";
				if (name.length() == 0 || tel.length() == 0) {
					return ok(re("0", "请填写姓名和手机号码"));
				}
				members.put(new JSONObject().put("UserName", name).put("Tel", tel).put("DevID", q.get("DevID")).put("Time", now()));
				return ok(re("1", "入会申请已提交，我们将尽快与您联系"));
			}
			JSONObject club = data.getJSONObject("Club");
			return ok(pick(club, "Abouts", "Previews")
					.put("DynamicMSG", rows(news("ClassID", club.getInt("DynamicClass")), NEWS_ROW))
					.put("Merchants", rows(news("ClassID", club.getInt("MerchantsClass")), NEWS_ROW)));
		} else if (module.equals("Calculator")) {
			if (type.equals("GetData")) {
				return ok(new JSONObject().put("RateData", rows(items("Rates"), "RateID", "Alert", "CommercialCredit1",
						"CommercialCredit2", "PAF1", "PAF2")));
			} else if (type.equals("PostData")) {
				return loan(q);
			}
		}
		return new Answer(404, re("0", "未知的调用"));
	}

	// Type=Push&A=PushInfo|List|UpdateMSG: the messages of one device (those without a DeviceId go to every device)
	private Answer push(Map<String, String> q) throws JSONException {
		String dev = device(q);
		String a = q.containsKey("A") ? q.get("A") : "";
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject m : items("Messages")) {
			if (!m.has("DeviceId") || m.getString("DeviceId").equals(dev)) {
				int state = msgState.containsKey(dev + "/" + m.getInt("ID")) ? msgState.get(dev + "/" + m.getInt("ID")) : m.getInt("State");
				mine.add(copy(m, "DeviceId").put("State", String.valueOf(state)));
			}
		}
		if (a.equals("PushInfo")) {
			int unread = 0;
			for (JSONObject m : mine) {
				if (m.getString("State").equals("1")) {
					unread++;
				}
			}
			return ok(new JSONObject().put("NewPushNum", String.valueOf(unread)));
		} else if (a.equals("List")) {
			List<JSONObject> listed = new ArrayList<JSONObject>();
			for (JSONObject m : mine) {
				if (!m.getString("State").equals("3")) {
					listed.add(m);
				}
			}
			Collections.sort(listed, (x, y) -> y.optInt("ID") - x.optInt("ID")); // newest first
			return ok(new JSONObject().put("RateData", page(listed, num(q, "Page", 1), "ID", "Title", "Content", "Icon",
					"UpdateTime", "State", "ToType", "InfoID", "ToUrl")));
		} else if (a.equals("UpdateMSG")) {
			String set = q.get("SetState");
			if (!"2".equals(set) && !"3".equals(set)) {
				return new Answer(400, re("0", "SetState 只能是 2 或 3"));
			}
			for (JSONObject m : mine) {
				if (m.getInt("ID") == num(q, "MsgID", -1)) {
					String state = m.getString("State").equals("3") ? "3" : set;
					msgState.put(dev + "/" + m.getInt("ID"), Integer.valueOf(state));
					return ok(re("1", "操作成功").put("MsgID", m.getInt("ID")).put("State", state));
				}
			}
			return missing("没有这条消息");
		}
		return new Answer(404, re("0", "未知的调用"));
	}

	private Answer start(int width, int height) throws JSONException {
		JSONObject best = null;
		int bestDiff = 0;
		for (JSONObject p : items("StartPics")) {
			int diff = Math.abs(p.getInt("Width") - width) + Math.abs(p.getInt("Height") - height);
			if (best == null || diff < bestDiff) {
				best = p;
				bestDiff = diff;
			}
		}
		return ok(new JSONObject().put("Img", best.getString("Img")));
	}

	private int applyNum(JSONObject cheap) throws JSONException {
		JSONArray s = signUps.get(cheap.getInt("CheapID"));
		return cheap.getInt("ApplyNum") + (s == null ? 0 : s.length());
	}

	private JSONObject signUp(JSONObject cheap, Map<String, String> q) throws JSONException {
		String name = q.containsKey("Name") ? q.get("Name").trim() : "";
		String tel = q.containsKey("Tel") ? q.get("Tel").trim() : "";
		if (cheap == null) {
			return re("0", "没有这个特价房");
		} else if (name.length() == 0 || tel.length() == 0) {
			return re("0", "请填写姓名和手机号码");
		}
		long now = System.currentTimeMillis();
		if (now < at(cheap.getInt("StartHours"))) {
			return re("0", "活动还未开始");
		} else if (now > at(cheap.getInt("EndHours"))) {
			return re("0", "活动已经结束");
		}
		JSONArray s = signUps.get(cheap.getInt("CheapID"));
		if (s == null) {
			s = new JSONArray();
			signUps.put(cheap.getInt("CheapID"), s);
		}
		s.put(new JSONObject().put("Name", name).put("Tel", tel).put("DevID", q.get("DevID")).put("Time", now()));
		return re("1", "报名成功，您是第" + applyNum(cheap) + "位报名者").put("ApplyNum", String.valueOf(applyNum(cheap)));
	}

	/*
	 * The loan: amounts in 万元 (as typed in JsqActivity), results in 元. Installment = years, n = years*12 months,
	 * r = yearly % / 1200. Short-term rate (CommercialCredit1 / PAF1) for years <= 5, long-term
	 * (CommercialCredit2 / PAF2) above, as JsqActivity shows them
	 * (long term when its picker index, years - 1, is > 4). LoanType 1 commercial, 2 housing fund, 3 both (LoanAmount1 commercial,
	 * LoanAmount2 fund). ReType 2 equal instalments: M = P*r*(1+r)^n/((1+r)^n-1); ReType 1 equal principal:
	 * MonthRepay is the first month's P/n + P*r, interest P*r*(n+1)/2.
	 */
	private Answer loan(Map<String, String> q) throws JSONException {
		int kind = num(q, "LoanType", 0), years = num(q, "Installment", 0), reType = num(q, "ReType", 0);
		JSONObject rate = null;
		for (JSONObject r : items("Rates")) {
			if (r.getString("RateID").equals(q.get("LoanRate"))) {
				rate = r;
			}
		}
		if (rate == null || kind < 1 || kind > 3 || years < 1 || (reType != 1 && reType != 2)) {
			return new Answer(400, re("0", "参数有误"));
		}
		double[] amounts = new double[2];
		try {
			amounts[kind == 2 ? 1 : 0] = Double.parseDouble(q.get("LoanAmount1")) * 10000;
			if (kind == 3) {
				amounts[1] = Double.parseDouble(q.get("LoanAmount2")) * 10000;
			}
		} catch (Exception e) {
			return new Answer(400, re("0", "贷款金额有误"));
		}
		String term = years <= 5 ? "1" : "2";
		double[] yearly = { rate.getDouble("CommercialCredit" + term), rate.getDouble("PAF" + term) };
		int n = years * 12;
		double lent = 0, monthRepay = 0, interest = 0;
		for (int i = 0; i < 2; i++) {
			double p = amounts[i], r = yearly[i] / 1200;
			if (p <= 0) {
				continue;
			}
			lent += p;
			if (reType == 2) {
				double m = r == 0 ? p / n : p * r * Math.pow(1 + r, n) / (Math.pow(1 + r, n) - 1);
				monthRepay += m;
				interest += m * n - p;
			} else {
				monthRepay += p / n + p * r;
				interest += p * r * (n + 1) / 2;
			}
		}
		return ok(new JSONObject().put("ReData", new JSONObject().put("LoanLoan", money(lent)).put("Month", n)
				.put("MonthRepay", money(monthRepay)).put("Interest", money(interest))
				.put("RepayAmount", money(lent + interest))));
	}

	// news with key == value, newest first
	private List<JSONObject> news(String key, int value) throws JSONException {
		List<JSONObject> list = where(items("News"), key, value);
		Collections.sort(list, (x, y) -> y.optString("UpdateTime").compareTo(x.optString("UpdateTime")));
		return list;
	}

	private List<JSONObject> items(String name) throws JSONException {
		JSONArray a = data.getJSONArray(name);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	private List<JSONObject> where(List<JSONObject> list, String key, int value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			if (o.has(key) && o.optInt(key, Integer.MIN_VALUE) == value) {
				out.add(o);
			}
		}
		return out;
	}

	private JSONObject find(String name, String key, int id) {
		try {
			List<JSONObject> found = where(items(name), key, id);
			return found.isEmpty() ? null : found.get(0);
		} catch (JSONException e) {
			return null;
		}
	}

	private List<JSONObject> page(List<JSONObject> list, int page) {
		int from = Math.max(0, (page - 1) * PAGE_SIZE);
		return from >= list.size() ? new ArrayList<JSONObject>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}

	private JSONArray page(List<JSONObject> list, int page, String... fields) throws JSONException {
		return rows(page(list, page), fields);
	}

	private JSONArray first(List<JSONObject> list, int size, String... fields) throws JSONException {
		return rows(list.subList(0, Math.max(0, Math.min(size, list.size()))), fields);
	}

	private JSONArray rows(List<JSONObject> list, String... fields) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject o : list) {
			a.put(pick(o, fields));
		}
		return a;
	}

	private JSONObject pick(JSONObject o, String... fields) throws JSONException {
		JSONObject p = new JSONObject();
		for (String f : fields) {
			if (o.has(f)) {
				p.put(f, o.get(f));
			}
		}
		return p;
	}

	private JSONObject copy(JSONObject o, String... drop) throws JSONException {
		JSONObject c = new JSONObject();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			c.put(k, o.get(k));
		}
		for (String d : drop) {
			c.remove(d);
		}
		return c;
	}

	private String district(JSONObject o) throws JSONException {
		JSONObject d = find("Districts", "DistrictID", o.getInt("DistrictID"));
		return d == null ? "" : d.getString("District");
	}

	private static String device(Map<String, String> q) {
		return q.containsKey("DeviceId") ? q.get("DeviceId") : "";
	}

	private static int num(Map<String, String> q, String key, int def) {
		try {
			return Integer.parseInt(q.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private long at(int hours) {
		return loadedHour + hours * 3600000L;
	}

	private String hours(int hours) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at(hours)));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static JSONObject re(String re, String msg) throws JSONException {
		return new JSONObject().put("Re", re).put("ReMSG", msg);
	}

	private static Answer ok(JSONObject json) {
		return new Answer(200, json);
	}

	private static Answer missing(String why) throws JSONException {
		return new Answer(404, re("0", why));
	}
}
