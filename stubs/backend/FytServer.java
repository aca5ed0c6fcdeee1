/*
 * Replacement of the app's backend, which is not to be had here: a small working HTTP server on
 * the JDK's com.sun.net.httpserver. It reads the "param" form field, decrypts it with the app's
 * DesUtils protocol, splits "k=v&...", computes the answer from its state in memory (loaded from
 * stubs/seed.json) and replies DesUtils.encrypt(JSON) with "ret" and "errno". SMS codes are
 * "sent" by printing them. It also serves the latest APK (with Range requests), uploaded files,
 * placeholder images and plain pages for the web views.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvebex.fyt.util.DesUtils;
import com.ixvebex.fyt.util.StringUtils;
import com.ixvebex.fyt.util.ValidationUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class FytServer {
    private static final int PAGE_SIZE = 5;

    private final JSONObject seed;
    private final Set<Integer> sessions = new HashSet<Integer>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
    private final Random random = new Random();
    private HttpServer server;
    private byte[] apk;
    private int apkVersion;

    public FytServer(File seedFile) throws Exception {
        seed = JSON.parseObject(new String(Files.readAllBytes(seedFile.toPath()), "UTF-8"));
    }

    /** Starts listening on the port (0 picks a free one) and returns the port. */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public JSONObject state() {
        return seed;
    }

    public List<Map<String, String>> feedbacks() {
        return feedbacks;
    }

    public synchronized boolean hasSession(int userId) {
        return sessions.contains(userId);
    }

    public synchronized void openSession(int userId) {
        sessions.add(userId);
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private synchronized void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring(6));
                return;
            }
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", image(path));
                return;
            }
            if (path.startsWith("page/") || path.equals("appLogin/register.do")) {
                String page = path.startsWith("page/") ? page(path.substring(5), form(ex.getRequestURI().getRawQuery()))
                        : register(form(new String(ex.getRequestBody().readAllBytes(), "UTF-8")), "POST".equals(ex.getRequestMethod()));
                send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8",
                        (page == null ? html("页面不存在", "") : page).getBytes("UTF-8"));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String name = path.replaceFirst("^(ec/member/|system/)", "");
            JSONObject reply;
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                reply = upload(name, multipartFile(body, contentType.substring(contentType.indexOf("boundary=") + 9)), base);
            } else {
                reply = answer(name, params(new String(body, "UTF-8")), base);
            }
            send(ex, 200, "text/plain; charset=UTF-8", DesUtils.encrypt(reply.toJSONString()).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    /** The fields of a URL-encoded form or query. */
    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> f = new HashMap<String, String>();
        for (String kv : text == null ? new String[0] : text.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return f;
    }

    /** The fields of the DES-encrypted "param" form field, "k=v&..." with URL-encoded values. */
    private Map<String, String> params(String body) throws Exception {
        String param = form(body).get("param");
        return form(param == null ? null : DesUtils.decrypt(param));
    }

    private JSONObject answer(String name, Map<String, String> p, String base) {
        if (p.containsKey("userId") && !sessions.contains(toInt(p.get("userId"))) && !name.equals("logout.do")) {
            return fail("登录已失效，请重新登录！", 98);
        }
        JSONObject user = p.containsKey("userId") ? find("users", "userId", toInt(p.get("userId"))) : null;
        switch (name) {
            case "appLogin/login.do":
                return login(p);
            case "appLogin/getCode.do":
                return getCode(p.get("mobile"));
            case "index.do":
                return index(user, base);
            case "siteanalytic/getToken.do":
                return ok(null);
            case "version/upgrade.do":
                return upgrade(toInt(p.get("versionCode")), base);
            case "feedback/submit.do":
                if (StringUtils.isEmpty(p.get("feedback"))) {
                    return fail("请输入您的意见或建议！", 0);
                }
                feedbacks.add(p);
                return ok(null);
            case "logout.do":
                sessions.remove(toInt(p.get("userId")));
                return ok(null);
            case "project/search.do":
                return ok(new JSONObject().fluentPut("cityList", cities(false)));
            case "project/list.do":
                return projectList(p, base);
            case "project/detail.do":
                return projectDetail(find("projects", "projectId", toInt(p.get("projectId"))), base);
            case "project/sale.do":
                return page(sales(toInt(p.get("projectId")), base), toInt(p.get("page")));
            case "sale/detail.do":
                return saleDetail(find("sales", "saleId", toInt(p.get("saleId"))), base);
            case "dingdan/myCustomers.do":
                return myCustomers(user, p);
            case "dingdan/customerDetail.do":
                return customerDetail(find("customers", "dingdanId", toInt(p.get("dingdanId"))));
            case "dingdan/updateCustomer.do":
                return updateCustomer(find("customers", "dingdanId", toInt(p.get("dingdanId"))), p);
            case "dingdan/customerSign.do":
                return ok(new JSONObject().fluentPut("cityList", cities(true)));
            case "dingdan/saveCustomerSign.do":
                return saveCustomerSign(user, p);
            case "account/detail.do":
                return accountDetail(user, base);
            case "account/smsSend.do":
                sendSms(p.get("mobile"));
                return ok(null);
            case "account/detailSave.do":
                return detailSave(user, p);
            case "account/bank.do":
                return ok(user.getJSONObject("bank"));
            case "account/bankSave.do":
                JSONObject bank = user.getJSONObject("bank");
                for (String key : new String[]{"bankAccount", "bankName", "bankNumber", "bankSubName"}) {
                    bank.put(key, p.get(key));
                }
                return ok(null);
            default:
                return fail("接口不存在：" + name, 404);
        }
    }

    private JSONObject login(Map<String, String> p) {
        JSONObject user = null;
        if ("2".equals(p.get("type"))) {
            String mobile = p.get("mobile");
            if (StringUtils.isEmpty(mobile) || !p.get("code").equals(smsCodes.get(mobile))) {
                return fail("验证码错误！", 0);
            }
            List<JSONObject> owners = usersByMobile(mobile);
            if (!"0".equals(p.get("selectedUserId"))) {
                for (JSONObject u : owners) {
                    if (p.get("selectedUserId").equals(u.getString("userId"))) {
                        user = u;
                    }
                }
            } else if (owners.size() == 1) {
                user = owners.get(0);
            } else if (owners.isEmpty() && "1".equals(p.get("usersreg"))) {
                user = newUser(mobile, mobile, "");
            }
            if (user == null) {
                return fail("请选择一个账号绑定此号码！", 0);
            }
            smsCodes.remove(mobile);
        } else {
            for (Object o : seed.getJSONArray("users")) {
                JSONObject u = (JSONObject) o;
                String name = p.get("username");
                if ((name.equals(u.getString("username")) || name.equals(u.getString("mobile")))
                        && u.getString("password").length() > 0 && u.getString("password").equals(p.get("password"))) {
                    user = u;
                }
            }
            if (user == null) {
                return fail("用户名或密码错误！", 0);
            }
        }
        int status = user.getIntValue("userStatus");
        if (status != 3) {
            sessions.add(user.getInteger("userId"));
        }
        JSONObject data = new JSONObject();
        data.put("userId", user.getInteger("userId"));
        data.put("username", user.getString("username"));
        data.put("userType", user.getInteger("userType"));
        data.put("userStatus", status);
        data.put("gotoAccount", status == 1);
        data.put("message", status == 3 ? "您的账号已被冻结，请联系客服！" : "请完善个人资料！");
        return ok(data);
    }

    /** A new agent account with an incomplete profile. */
    private JSONObject newUser(String username, String mobile, String password) {
        JSONObject user = new JSONObject();
        user.put("userId", nextId("users", "userId"));
        user.put("username", username);
        user.put("password", password);
        user.put("mobile", mobile);
        user.put("name", "");
        user.put("userType", 1);
        user.put("userStatus", 1);
        user.put("siteId", 0);
        user.put("bank", new JSONObject());
        seed.getJSONArray("users").add(user);
        return user;
    }

    /** The registration page; a post of its form creates the account, or says why it cannot. */
    private String register(Map<String, String> f, boolean post) {
        String username = f.get("username");
        String mobile = f.get("mobile");
        String msg = "";
        if (post) {
            if (StringUtils.isEmpty(username) || StringUtils.isEmpty(mobile) || StringUtils.isEmpty(f.get("password"))) {
                msg = "请填写用户名、手机号和密码！";
            } else if (!ValidationUtils.isPhone(mobile)) {
                msg = "请输入正确的手机号！";
            } else {
                for (Object o : seed.getJSONArray("users")) {
                    JSONObject u = (JSONObject) o;
                    if (username.equals(u.getString("username")) || username.equals(u.getString("mobile"))
                            || mobile.equals(u.getString("mobile")) || mobile.equals(u.getString("username"))) {
                        msg = "用户名或手机号已被注册！";
                    }
                }
                if (msg.isEmpty()) {
                    newUser(username, mobile, f.get("password"));
                    msg = "注册成功，请返回登录！";
                }
            }
        }
        return html("注册", "<p>" + escape(msg) + "</p><form method=\"post\" action=\"register.do\">"
                + "<p>用户名 <input name=\"username\"></p><p>手机号 <input name=\"mobile\" type=\"tel\"></p>"
                + "<p>密码 <input name=\"password\" type=\"password\"></p><p><input type=\"submit\" value=\"注册\"></p></form>");
    }

    /** A plain page for a web view, from the seed record its address names; null when there is none. */
    private String page(String name, Map<String, String> q) {
        JSONObject record;
        switch (name) {
            case "news":
                record = find("messages", "id", toInt(q.get("id")));
                return record == null ? null : html(record.getString("title"), paragraphs(record, "addtime", "content"));
            case "project":
                record = find("projects", "projectId", toInt(q.get("projectId")));
                return record == null ? null : html(record.getString("floor"),
                        paragraphs(record, "address", "sellPoint", "customerFeature", "customerDistribute", "uhuiDetail"));
            case "procedure":
                record = find("sites", "siteId", toInt(q.get("siteId")));
                return record == null ? null : html("报备流程", paragraphs(record, "procedure"));
            default:
                return null;
        }
    }

    private static String paragraphs(JSONObject record, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append("<p>").append(escape(record.getString(key))).append("</p>");
        }
        return sb.toString();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private JSONObject getCode(String mobile) {
        sendSms(mobile);
        List<JSONObject> owners = usersByMobile(mobile);
        JSONArray list = new JSONArray();
        for (JSONObject u : owners) {
            list.add(new JSONObject().fluentPut("userId", u.getInteger("userId")).fluentPut("username", u.getString("username"))
                    .fluentPut("userType", u.getInteger("userType")).fluentPut("userStatus", u.getIntValue("userStatus") == 3 ? 0 : 1));
        }
        return ok(new JSONObject().fluentPut("flag", owners.size()).fluentPut("usersList", list));
    }

    private void sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[SMS] code for " + mobile + ": " + code);
    }

    private JSONObject index(JSONObject user, String base) {
        JSONObject site = find("sites", "siteId", user.getIntValue("siteId"));
        JSONObject data = new JSONObject();
        data.put("siteId", user.getIntValue("siteId"));
        data.put("cityName", site == null ? "" : site.getString("cityName"));
        data.put("name", user.getString("name"));
        data.put("mobile", user.getString("mobile"));
        data.put("sitePhone", site == null ? "" : site.getString("sitePhone"));
        data.put("procedureUrl", base + "page/procedure?siteId=" + user.getIntValue("siteId"));
        JSONArray messages = new JSONArray();
        for (Object o : seed.getJSONArray("messages")) {
            JSONObject m = (JSONObject) ((JSONObject) o).clone();
            m.put("image", base + m.getString("image"));
            if (!StringUtils.isEmpty(m.getString("url"))) {
                m.put("url", base + m.getString("url"));
            }
            messages.add(m);
        }
        data.put("messageList", messages);
        return ok(data);
    }

    private JSONObject upgrade(int versionCode, String base) {
        JSONObject v = seed.getJSONObject("version");
        if (v.getIntValue("versionCode") <= versionCode) {
            return fail("当前已是最新版本！", 0);
        }
        return ok(new JSONObject().fluentPut("upgradeType", v.getIntValue("upgradeType"))
                .fluentPut("message", v.getString("message")).fluentPut("downloadAddress", base + "files/fyt.apk"));
    }

    private JSONArray cities(boolean withProjects) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("sites")) {
            JSONObject site = (JSONObject) o;
            JSONObject city = new JSONObject().fluentPut("cityName", site.getString("cityName"));
            if (!withProjects) {
                list.add(city.fluentPut("siteId", site.getInteger("siteId")));
                continue;
            }
            JSONArray fyt = new JSONArray();
            for (Object po : seed.getJSONArray("projects")) {
                JSONObject pr = (JSONObject) po;
                if (pr.getIntValue("siteId") == site.getIntValue("siteId") && pr.getIntValue("state") != 3) {
                    fyt.add(new JSONObject().fluentPut("projectId", pr.getInteger("projectId")).fluentPut("floor", pr.getString("floor"))
                            .fluentPut("bringCustomerMode", pr.getJSONArray("bringCustomerMode")));
                }
            }
            list.add(city.fluentPut("city", site.getInteger("siteId")).fluentPut("fytList", fyt));
        }
        return list;
    }

    private JSONObject projectList(Map<String, String> p, String base) {
        int state = toInt(p.get("state"));
        String siteId = p.get("siteId");
        String floor = p.get("floor") == null ? "" : p.get("floor");
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("projects")) {
            JSONObject pr = (JSONObject) o;
            if ((state == -1 || pr.getIntValue("state") == state) && (StringUtils.isEmpty(siteId) || pr.getString("siteId").equals(siteId))
                    && pr.getString("floor").contains(floor)) {
                JSONObject fee = pr.getJSONObject("fytInfo");
                JSONObject info = new JSONObject();
                info.put("projectId", pr.getInteger("projectId"));
                info.put("photo", base + pr.getString("photo"));
                info.put("cityName", find("sites", "siteId", pr.getIntValue("siteId")).getString("cityName"));
                info.put("floor", pr.getString("floor"));
                info.put("price", pr.getString("price"));
                info.put("address", pr.getString("address"));
                info.put("title", pr.getString("title"));
                info.put("fytInfo", new JSONObject().fluentPut("projectState", pr.getString("state"))
                        .fluentPut("seeHouseFee", fee.getBigDecimal("seeHouseFee")).fluentPut("seeHouseFeeUnit", fee.getString("seeHouseFeeUnit"))
                        .fluentPut("customerSourceFee", fee.getBigDecimal("customerSourceFee"))
                        .fluentPut("customerSourceFeeUnit", fee.getString("customerSourceFeeUnit")));
                list.add(info);
            }
        }
        return page(list, toInt(p.get("page")));
    }

    private JSONObject projectDetail(JSONObject pr, String base) {
        if (pr == null) {
            return fail("楼盘不存在！", 0);
        }
        JSONObject site = find("sites", "siteId", pr.getIntValue("siteId"));
        JSONObject data = new JSONObject();
        JSONObject fee = (JSONObject) pr.getJSONObject("fytInfo").clone();
        fee.put("feeDetail", gbk(fee.getString("feeDetail")));
        fee.put("enabled", pr.getIntValue("state") != 3);
        data.put("fytInfo", fee);
        for (String key : new String[]{"floor", "price", "title", "address", "gmapX", "gmapY", "fcbMURL"}) {
            data.put(key, pr.getString(key));
        }
        for (String key : new String[]{"customerDistribute", "customerFeature", "sellPoint", "uhuiDetail"}) {
            data.put(key, gbk(pr.getString(key)));
        }
        data.put("photo", base + pr.getString("photo"));
        data.put("floorInfo", base + "page/project?projectId=" + pr.getInteger("projectId"));
        data.put("privilegeList", pr.getJSONArray("privilegeList"));
        data.put("city", pr.getInteger("siteId"));
        data.put("cityName", site.getString("cityName"));
        JSONArray sales = sales(pr.getIntValue("projectId"), base);
        data.put("saleCount", sales.size());
        data.put("saleList", new JSONArray(sales.subList(0, Math.min(3, sales.size()))));
        return ok(data);
    }

    private JSONArray sales(int projectId, String base) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("sales")) {
            JSONObject s = (JSONObject) o;
            if (s.getIntValue("projectId") == projectId) {
                JSONObject sale = (JSONObject) s.clone();
                sale.put("pic", base + s.getString("pic"));
                sale.put("smallPic", base + s.getString("smallPic"));
                list.add(sale);
            }
        }
        return list;
    }

    private JSONObject saleDetail(JSONObject sale, String base) {
        if (sale == null) {
            return fail("房源不存在！", 0);
        }
        JSONObject pr = find("projects", "projectId", sale.getIntValue("projectId"));
        JSONObject data = (JSONObject) sale.clone();
        data.put("pic", base + sale.getString("pic"));
        data.put("smallPic", base + sale.getString("smallPic"));
        data.put("houseBrief", gbk(sale.getString("houseBrief")));
        data.put("floor", pr.getString("floor"));
        data.put("privilegeList", pr.getJSONArray("privilegeList"));
        JSONObject fee = pr.getJSONObject("fytInfo");
        data.put("otherInfo", new JSONObject().fluentPut("seeHouseFee", fee.getBigDecimal("seeHouseFee"))
                .fluentPut("customerSourceFee", fee.getBigDecimal("customerSourceFee")));
        return ok(data);
    }

    private JSONObject myCustomers(JSONObject user, Map<String, String> p) {
        int state = toInt(p.get("state"));
        String keyword = p.get("keyword") == null ? "" : p.get("keyword");
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("customers")) {
            JSONObject c = (JSONObject) o;
            int s = c.getIntValue("state");
            int group = s == 1 ? 1 : (s == 3 || s == 6 || s == 9 || s == 10) ? 3 : 2;
            if (c.getIntValue("userId") == user.getIntValue("userId") && (state == 0 || state == group)
                    && (c.getString("customerName").contains(keyword) || c.getString("mobile").contains(keyword))) {
                JSONObject row = new JSONObject();
                for (String key : new String[]{"dingdanId", "customerName", "mobile", "state", "signTime", "seeHouseTime",
                        "dealTime", "returnHouseTime", "confessTime", "saleMoney"}) {
                    row.put(key, c.get(key));
                }
                row.put("floor", find("projects", "projectId", c.getIntValue("projectId")).getString("floor"));
                list.add(row);
            }
        }
        return page(list, toInt(p.get("page")));
    }

    private JSONObject customerDetail(JSONObject c) {
        if (c == null) {
            return fail("客户不存在！", 0);
        }
        JSONObject data = new JSONObject();
        data.putAll(seed.getJSONObject("options"));
        data.put("buyIntention", c.getJSONObject("buyIntention"));
        data.put("recordList", c.getJSONArray("recordList"));
        data.put("seeHousePersonList", c.getJSONArray("seeHousePersonList"));
        data.put("dealHouse", c.getJSONObject("dealHouse"));
        return ok(data);
    }

    private JSONObject updateCustomer(JSONObject c, Map<String, String> p) {
        if (c == null) {
            return ok(new JSONObject().fluentPut("saveFlag", 0).fluentPut("saveMessage", "客户不存在！"));
        }
        JSONObject intention = c.getJSONObject("buyIntention");
        for (String key : new String[]{"buyPurperse", "buyBudget", "areaNeed", "houseFrameNeed", "levelNeed"}) {
            intention.put(key, p.get(key));
        }
        if (!StringUtils.isEmpty(p.get("description"))) {
            c.getJSONArray("recordList").add(0, new JSONObject().fluentPut("followDate", p.get("followDate") + " 00:00:00")
                    .fluentPut("description", p.get("description")));
        }
        return ok(new JSONObject().fluentPut("saveFlag", 1).fluentPut("saveMessage", "保存成功！"));
    }

    private JSONObject saveCustomerSign(JSONObject user, Map<String, String> p) {
        JSONObject pr = find("projects", "projectId", toInt(p.get("projectId")));
        String mobile = p.get("mobile");
        String result = null;
        if (pr == null || pr.getIntValue("siteId") != toInt(p.get("city")) || pr.getIntValue("state") == 3) {
            result = "该楼盘不可报备！";
        } else if (StringUtils.isEmpty(p.get("customerName")) || StringUtils.isEmpty(mobile) || mobile.length() < 7) {
            result = "请填写客户姓名和联系电话！";
        } else if (!hasMode(pr, toInt(p.get("bringCustomerMode")))) {
            result = "请选择带客方式！";
        } else {
            for (Object o : seed.getJSONArray("customers")) {
                JSONObject c = (JSONObject) o;
                if (c.getIntValue("projectId") == pr.getIntValue("projectId") && mobile.equals(c.getString("mobile"))) {
                    result = "该客户已被报备，请勿重复报备！";
                }
            }
        }
        if (result != null) {
            return ok(new JSONObject().fluentPut("signFlag", 0).fluentPut("signResult", result));
        }
        JSONObject c = new JSONObject();
        c.put("dingdanId", nextId("customers", "dingdanId"));
        c.put("userId", user.getInteger("userId"));
        c.put("projectId", pr.getInteger("projectId"));
        c.put("customerName", p.get("customerName"));
        c.put("mobile", mobile);
        c.put("bringCustomerMode", toInt(p.get("bringCustomerMode")));
        c.put("state", 1);
        c.put("signTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        c.put("saleMoney", "待定");
        c.put("buyIntention", JSON.parseObject("{\"buyPurperse\":\"\",\"buyBudget\":\"\",\"areaNeed\":\"\",\"houseFrameNeed\":\"\",\"levelNeed\":\"\"}"));
        c.put("recordList", new JSONArray());
        c.put("seeHousePersonList", new JSONArray());
        c.put("dealHouse", new JSONObject());
        seed.getJSONArray("customers").add(c);
        return ok(new JSONObject().fluentPut("signFlag", 1).fluentPut("signResult", "报备成功！"));
    }

    private boolean hasMode(JSONObject pr, int mode) {
        for (Object o : pr.getJSONArray("bringCustomerMode")) {
            if (((JSONObject) o).getIntValue("v") == mode) {
                return true;
            }
        }
        return false;
    }

    private JSONObject accountDetail(JSONObject user, String base) {
        JSONObject site = find("sites", "siteId", user.getIntValue("siteId"));
        JSONObject data = new JSONObject();
        data.put("userName", user.getString("username"));
        for (String key : new String[]{"name", "mobile", "idNumber"}) {
            data.put(key, user.getString(key));
        }
        data.put("headPic", url(base, user.getString("headPic")));
        data.put("idNumberPic", url(base, user.getString("idNumberPic")));
        data.put("siteId", user.getIntValue("siteId"));
        data.put("cityName", site == null ? "" : site.getString("cityName"));
        data.put("cityList", cities(false));
        return ok(data);
    }

    private JSONObject detailSave(JSONObject user, Map<String, String> p) {
        String mobile = p.get("mobile");
        if (StringUtils.isEmpty(p.get("code")) || !p.get("code").equals(smsCodes.get(mobile))) {
            return fail("验证码错误！", 0);
        }
        if (find("sites", "siteId", toInt(p.get("siteId"))) == null) {
            return fail("请选择城市！", 0);
        }
        smsCodes.remove(mobile);
        for (String key : new String[]{"name", "mobile", "idNumber", "headPic", "idNumberPic"}) {
            if (p.containsKey(key)) {
                user.put(key, p.get(key));
            }
        }
        user.put("siteId", toInt(p.get("siteId")));
        if (user.getIntValue("userStatus") == 1) {
            user.put("userStatus", 2);
        }
        return ok(null);
    }

    private JSONObject upload(String name, byte[] file, String base) {
        if (file == null || file.length == 0) {
            return fail("文件为空！", 0);
        }
        String key = "upload/" + name.replaceAll("\\W", "_") + "_" + (files.size() + 1) + ".jpg";
        files.put(key, file);
        return ok(new JSONObject().fluentPut("filename", base + "files/" + key));
    }

    private void serveFile(HttpExchange ex, String key) throws Exception {
        byte[] data = key.equals("fyt.apk") ? apk() : files.get(key);
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, "application/octet-stream", data);
            return;
        }
        int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= data.length) {
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] part = new byte[data.length - from];
        System.arraycopy(data, from, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        send(ex, 206, "application/octet-stream", part);
    }

    /** The package of the latest version, built once per version: a zip naming it, padded so progress shows. */
    private byte[] apk() throws Exception {
        JSONObject v = seed.getJSONObject("version");
        if (apk != null && apkVersion == v.getIntValue("versionCode")) {
            return apk;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(("versionCode=" + v.getIntValue("versionCode") + "\nversionName=" + v.getString("versionName") + "\n").getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.setLevel(0);
        zip.write(new byte[v.getIntValue("size")]);
        zip.close();
        apkVersion = v.getIntValue("versionCode");
        apk = out.toByteArray();
        return apk;
    }

    /** A plain placeholder picture, one solid colour taken from its path. */
    private byte[] image(String path) throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0x7f7f7f | 0x404040;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] multipartFile(byte[] body, String boundary) throws Exception {
        String text = new String(body, "ISO-8859-1");
        int part = text.indexOf("name=\"file\"");
        if (part < 0) {
            return null;
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        return text.substring(start, end).getBytes("ISO-8859-1");
    }

    private JSONObject page(JSONArray all, int page) {
        int from = Math.min(Math.max(page - 1, 0) * PAGE_SIZE, all.size());
        JSONArray list = new JSONArray(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
        int pageCount = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        return ok(new JSONObject().fluentPut("list", list)
                .fluentPut("page", new JSONObject().fluentPut("page", page).fluentPut("pageCount", pageCount)));
    }

    private List<JSONObject> usersByMobile(String mobile) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : seed.getJSONArray("users")) {
            if (((JSONObject) o).getString("mobile").equals(mobile)) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    private JSONObject find(String table, String key, int id) {
        for (Object o : seed.getJSONArray(table)) {
            if (((JSONObject) o).getIntValue(key) == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private int nextId(String table, String key) {
        int max = 0;
        for (Object o : seed.getJSONArray(table)) {
            max = Math.max(max, ((JSONObject) o).getIntValue(key));
        }
        return max + 1;
    }

    /** An address of this server for a stored path; uploaded files already have a whole one. */
    private static String url(String base, String path) {
        return StringUtils.isEmpty(path) || path.startsWith("http") ? path : base + path;
    }

    private static String gbk(String text) {
        try {
            return Base64.getEncoder().encodeToString((text == null ? "" : text).getBytes("GBK"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(JSONObject data) {
        JSONObject reply = new JSONObject().fluentPut("ret", 1).fluentPut("errno", 0);
        return data == null ? reply : reply.fluentPut("data", data);
    }

    private static JSONObject fail(String msg, int errno) {
        return new JSONObject().fluentPut("ret", 0).fluentPut("errno", errno).fluentPut("msg", msg);
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
