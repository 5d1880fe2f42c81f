// Stand-in backend: the endpoints, each answer computed from the request and the in-memory data.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Api {
    private static Map<String, Object> D;

    /** Answers the endpoint named by the path's last two segments; null when there is no such endpoint. */
    public static Object call(String key, StubServer.Req r, Map<String, Object> data) {
        D = data;
        switch (key) {
            case "ClientVersion/findByClientType": return version(r);
            case "User/appLogin": return login(r);
            case "User/appEdit": return editUser(r);
            case "User/appEditPassword": return editPassword(r);
            case "User/cleanJpushRegId": return cleanJpush(r);
            case "User/appQrCodeLogin": return mirrorLogin(r);
            case "Friend/findFriends2": return friends(r);
            case "HairLogo/findUserPic": return logo(r);
            case "StyleDesigner/findDesignerDetail": return designerDetail(r);
            case "StyleDesigner/editDesigner": return editDesigner(r);
            case "PartyBranchInfo/findBranchDetail": return branchDetail(r);
            case "RemarkInfo/findList": return remarks(r);
            case "WorkInfo/findList": return works(r);
            case "WorkSupport/addSupport": return addSupport(r);
            case "WorkInfo/deleteWork": return deleteWork(r);
            case "ShareInfo/addSharePic": return share(r);
            case "CustomerInfo/addCustomer": return addCustomer(r);
            case "CustomerInfo/getLoadStates": return loadStates(r);
            case "CustomerInfo/findList": return customers(r);
            case "HairMobileImgInfo/list": return pictures(r);
            case "HairMobileImgInfo/delete": return deletePicture(r);
            case "HairMobileImgInfo/upload": return uploadPictures(r);
            case "ProductInfo/findProducts": return products(r);
            case "ProductInfo/findDetail": return productDetail(r);
            case "ShopCartInfo/add": return addCart(r);
            case "ShopCartInfo/list": return cart(r);
            case "ShopCartInfo/delete": return deleteCart(r);
            case "UserAddress/findList": return addresses(r);
            case "UserAddress/add": return addAddress(r);
            case "UserAddress/edit": return editAddress(r);
            case "UserAddress/delete": return deleteAddress(r);
            case "OrderInfo/addOrder": return addOrder(r);
            case "OrderInfo/orderList": return orders(r);
            case "OrderInfo/orderDetail": return orderDetail(r);
            case "OrderInfo/setStatus": return setOrderStatus(r);
            case "OrderInfo/delOrder": return deleteOrder(r);
            case "perfectSchool/findOneSortAndContentForTeaching": return courses(r, 4);
            case "perfectSchool/findOneSortAndContentListForTeaching":
            case "MovieSource/findByOneSort": return courses(r, 0);
            case "MovieSource/findMovie": return movie(r);
            default: return null;
        }
    }

    // ---- helpers ----

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", 200);
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> err(int code, String msg) {
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("errorCode", code);
        e.put("errorMsg", msg);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", 400);
        m.put("error", e);
        return m;
    }

    private static List<Map<String, Object>> list(String k) {
        Object v = D.get(k);
        if (v == null) D.put(k, v = new ArrayList<Object>());
        return (List<Map<String, Object>>) v;
    }

    private static Map<String, Object> find(String k, String field, String value) {
        for (Map<String, Object> m : list(k)) if (str(m.get(field)).equals(value)) return m;
        return null;
    }

    private static Map<String, Object> user(String id) {
        return find("users", "userId", id);
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static int num(Object o, int def) {
        try {
            return (int) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double dbl(Object o) {
        try {
            return Double.parseDouble(str(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long nextId(String k, String field) {
        long max = 0;
        for (Map<String, Object> m : list(k)) max = Math.max(max, num(m.get(field), 0));
        return max + 1;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static Map<String, Object> pick(Map<String, Object> src, String... keys) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String k : keys) m.put(k, src.get(k));
        return m;
    }

    private static Map<String, Object> copy(Map<String, Object> src, String... without) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(src);
        for (String k : without) m.remove(k);
        return m;
    }

    /** One 0-based page: {pageNo, pageSize, totalPage, totalResult, pageItems}; pageSize 0 means all in one page. */
    private static Map<String, Object> page(List<?> items, StubServer.Req r, int defSize) {
        int size = num(r.p("pageSize"), defSize);
        int no = Math.max(0, num(r.p("pageNo"), 0));
        if (size <= 0) size = Math.max(1, items.size());
        int total = items.size();
        int from = Math.min(total, no * size);
        return map("pageNo", no, "pageSize", size, "totalPage", (total + size - 1) / size, "totalResult", total,
                "pageItems", new ArrayList<Object>(items.subList(from, Math.min(total, from + size))));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static void sortBy(List<Map<String, Object>> l, final String field, final boolean numeric, final boolean desc) {
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c = numeric ? Double.compare(dbl(a.get(field)), dbl(b.get(field)))
                        : str(a.get(field)).compareTo(str(b.get(field)));
                return desc ? -c : c;
            }
        });
    }

    private static List<Map<String, Object>> where(String k, String field, String value) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : list(k)) if (str(m.get(field)).equals(value)) l.add(m);
        return l;
    }

    /** A file part (the named one, or the first when name is null) becomes an image URL that the server serves. */
    private static String upload(StubServer.Req r, String name) {
        for (String[] f : r.files) {
            if (name == null || name.equals(f[0])) {
                long n = num(D.get("uploadSeq"), 0) + 1;
                D.put("uploadSeq", n);
                return "http://img.server.example/upload/u" + n + ".png";
            }
        }
        return null;
    }

    // ---- version and account ----

    private static Object version(StubServer.Req r) {
        Map<String, Object> v = (Map<String, Object>) D.get("version");
        if (!str(v.get("clientType")).equals(r.p("clientType"))) return err(1, "未知的客户端类型");
        return pick(v, "version", "message", "url", "forceUpdate");
    }

    private static Map<String, Object> loginData(Map<String, Object> u) {
        String id = str(u.get("userId"));
        Map<String, Object> b = find("branches", "branchId", str(u.get("branchId")));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("branchId", u.get("branchId"));
        m.put("branchName", b == null ? "" : b.get("name"));
        m.put("gender", u.get("gender"));
        m.put("count1", where("customers", "designerUserId", id).size());
        m.put("count2", where("works", "designerUserId", id).size());
        m.put("count3", where("remarks", "designerUserId", id).size());
        for (String k : new String[]{"photo", "level", "systemId", "userId", "mobile", "name", "nickName", "isPlush", "rongToken", "groupCode"}) {
            m.put(k, u.get(k));
        }
        return m;
    }

    private static Object login(StubServer.Req r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) return err(1, "账号不存在");
        String role = r.p("role");
        if (!role.matches("[123]")) return err(2, "角色不存在");
        if (!str(u.get("role")).equals(role)) return err(4, "角色类型错误");
        if (!str(u.get("password")).equals(r.p("password"))) return err(3, "密码错误");
        return ok(loginData(u));
    }

    private static Object editUser(StubServer.Req r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) return err(1, "账号不存在");
        for (String f : new String[]{"name", "mobile", "nickName"}) if (r.params.containsKey(f)) u.put(f, r.p(f));
        if (r.params.containsKey("gender")) u.put("gender", num(r.p("gender"), 0));
        String photo = upload(r, "photo");
        if (photo != null) u.put("photo", photo);
        return ok(loginData(u));
    }

    private static Object editPassword(StubServer.Req r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) return err(2, "账号不存在");
        if (r.p("role").isEmpty()) return err(5, "角色类型不存在");
        if (!str(u.get("role")).equals(r.p("role"))) return err(4, "角色类型错误");
        if (!str(u.get("password")).equals(r.p("oldPassword"))) return err(3, "密码错误");
        if (r.p("newPassword").isEmpty()) return err(6, "新密码为空");
        u.put("password", r.p("newPassword"));
        return ok(null);
    }

    private static Object cleanJpush(StubServer.Req r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) return err(1, "账号不存在");
        u.put("jpushRegId", "");
        return ok(null);
    }

    private static Object mirrorLogin(StubServer.Req r) {
        String id = r.p("designerUserId");
        if (user(id) == null) return err(1, "账号不存在");
        Map<String, Object> m = find("mirrors", "mirrorUserId", r.p("mirrorUserId"));
        if (m == null) return err(2, "镜台不存在");
        if (id.equals(str(m.get("designerUserId")))) return err(11, "已登录该镜台");
        m.put("designerUserId", id);
        return ok(null);
    }

    private static Object friends(StubServer.Req r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) return err(1, "账号不存在");
        List<Object> l = new ArrayList<Object>();
        for (Object id : (List<Object>) u.get("friends")) {
            Map<String, Object> f = user(str(id));
            if (f != null) l.add(pick(f, "userId", "name", "photo"));
        }
        return ok(page(l, r, 20));
    }

    private static Object logo(StubServer.Req r) {
        Map<String, Object> u = user(r.p("userId"));
        if (u == null) return err(1, "账号不存在");
        Map<String, Object> b = find("branches", "branchId", str(u.get("branchId")));
        return ok(map("picAddress", b == null ? "" : b.get("logo")));
    }

    // ---- designer, branch, reviews, works ----

    private static Map<String, Object> designer(Map<String, Object> u) {
        String id = str(u.get("userId"));
        Map<String, Object> m = pick(u, "userId", "name", "nickName", "photo", "gender", "level", "mobile", "memo",
                "constellation", "groupCode", "branchId");
        Map<String, Object> b = find("branches", "branchId", str(u.get("branchId")));
        m.put("branchName", b == null ? "" : b.get("name"));
        List<Map<String, Object>> rs = where("remarks", "designerUserId", id);
        double sum = 0;
        for (Map<String, Object> x : rs) sum += dbl(x.get("designerRemark"));
        m.put("avgDesignerRemark", rs.isEmpty() ? 0.0 : Math.round(sum / rs.size() * 10) / 10.0);
        m.put("remarkCount", rs.size());
        m.put("workCount", where("works", "designerUserId", id).size());
        return m;
    }

    private static Object designerDetail(StubServer.Req r) {
        String id = r.p("designerUserId").isEmpty() ? r.p("userId") : r.p("designerUserId");
        Map<String, Object> u = user(id);
        if (u == null || num(u.get("role"), 0) != 2) return err(1, "造型师不存在");
        return ok(designer(u));
    }

    private static Object editDesigner(StubServer.Req r) {
        String id = r.p("designerUserId").isEmpty() ? r.p("userId") : r.p("designerUserId");
        Map<String, Object> u = user(id);
        if (u == null || num(u.get("role"), 0) != 2) return err(1, "造型师不存在");
        if (r.params.containsKey("memo")) u.put("memo", r.params.get("memo").get(0));
        if (r.params.containsKey("constellation")) u.put("constellation", num(r.p("constellation"), 0));
        return ok(null);
    }

    private static Object branchDetail(StubServer.Req r) {
        String gc = r.p("groupCode"), bid = r.p("branchId");
        for (Map<String, Object> b : list("branches")) {
            if ((bid.isEmpty() || str(b.get("branchId")).equals(bid)) && (gc.isEmpty() || str(b.get("groupCode")).equals(gc))) {
                Map<String, Object> m = copy(b, "logo");
                List<Object> ds = new ArrayList<Object>();
                for (Map<String, Object> u : where("users", "branchId", str(b.get("branchId")))) {
                    if (num(u.get("role"), 0) == 2) ds.add(pick(designer(u), "userId", "name", "photo", "level", "avgDesignerRemark"));
                }
                m.put("designerList", ds);
                m.put("designerCount", ds.size());
                return ok(m);
            }
        }
        return err(1, "协会不存在");
    }

    private static Object remarks(StubServer.Req r) {
        List<Map<String, Object>> l = where("remarks", "designerUserId", r.p("designerUserId"));
        sortBy(l, "remarkTime", false, true);
        return ok(page(l, r, 10));
    }

    private static Object works(StubServer.Req r) {
        String id = r.p("designerUserId").isEmpty() ? r.p("userId") : r.p("designerUserId");
        List<Map<String, Object>> l = where("works", "designerUserId", id);
        sortBy(l, "workId", true, true);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> w : l) {
            List<Object> sup = (List<Object>) w.get("supporters");
            Map<String, Object> m = copy(w, "supporters");
            m.put("supportNum", sup.size());
            m.put("supporStatus", sup.contains(r.p("userId")) ? 1 : 0);
            out.add(m);
        }
        return ok(page(out, r, 10));
    }

    private static Object addSupport(StubServer.Req r) {
        Map<String, Object> w = find("works", "workId", r.p("workId"));
        if (w == null) return err(1, "作品不存在");
        if (user(r.p("userId")) == null) return err(3, "账号不存在");
        List<Object> sup = (List<Object>) w.get("supporters");
        if (sup.contains(r.p("userId"))) return err(2, "该作品已点赞");
        sup.add(r.p("userId"));
        return ok(null);
    }

    private static Object deleteWork(StubServer.Req r) {
        Map<String, Object> w = find("works", "workId", r.p("workId"));
        if (w == null) return err(1, "作品不存在");
        list("works").remove(w);
        return ok(null);
    }

    private static Object share(StubServer.Req r) {
        if (user(r.p("userId")) == null) return err(1, "账号不存在");
        if (r.p("originalAddress").isEmpty()) return err(2, "图片地址为空");
        long id = nextId("shares", "shareId");
        String address = "http://img.server.example/share/" + id + ".html";
        list("shares").add(map("shareId", id, "userId", r.p("userId"), "originalAddress", r.p("originalAddress"), "shareAddress", address));
        return ok(map("shareAddress", address));
    }

    // ---- customers and pictures ----

    private static String digits(String phone) {
        String d = phone.replaceAll("\\D", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    /** 3: the designer has this customer already; 4: the number is a registered member's; 0: free. */
    private static int phoneState(String designer, String mobile) {
        String d = digits(mobile);
        for (Map<String, Object> c : where("customers", "designerUserId", designer)) if (digits(str(c.get("mobile"))).equals(d)) return 3;
        for (Map<String, Object> u : list("users")) if (num(u.get("role"), 0) == 1 && digits(str(u.get("mobile"))).equals(d)) return 4;
        return 0;
    }

    private static Object addCustomer(StubServer.Req r) {
        String id = r.p("userId");
        if (user(id) == null) return err(1, "账号不存在");
        if (r.p("realName").isEmpty() || r.p("mobile").isEmpty()) return err(2, "姓名和手机号不能为空");
        int state = phoneState(id, r.p("mobile"));
        if (state == 3) return err(3, "该手机号已存在");
        if (state == 4) return err(4, "该用户已为注册会员");
        String photo = upload(r, "photo");
        list("customers").add(map("customerId", String.valueOf(nextId("customers", "customerId")), "designerUserId", id,
                "userId", "", "realName", r.p("realName"), "gender", num(r.p("gender"), 0), "mobile", r.p("mobile"),
                "tencent", r.p("tencent"), "photo", photo == null ? "" : photo, "type", 0, "branchId", r.p("branchId"),
                "addTime", now()));
        return ok(null);
    }

    private static Object loadStates(StubServer.Req r) {
        StringBuilder b = new StringBuilder();
        for (String m : r.p("mobiles").split(",", -1)) {
            if (b.length() > 0) b.append(',');
            b.append(phoneState(r.p("userId"), m) == 0 ? "0" : "1");
        }
        return ok(b.toString());
    }

    private static Object customers(StubServer.Req r) {
        List<Map<String, Object>> l = where("customers", "designerUserId", r.p("userId"));
        sortBy(l, "customerId", true, true);
        return ok(page(l, r, 20));
    }

    private static Map<String, Object> picture(Map<String, Object> p) {
        Map<String, Object> m = copy(p);
        m.put("expireStatus", str(p.get("dateTime")).compareTo(now()) < 0 ? "1" : "0"); // "0": still valid
        return m;
    }

    private static Object pictures(StubServer.Req r) {
        List<Map<String, Object>> l = where("pictures", "userId", r.p("userId"));
        sortBy(l, "mobileImgId", true, true);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> p : l) out.add(picture(p));
        return ok(page(out, r, 10));
    }

    private static Object deletePicture(StubServer.Req r) {
        Map<String, Object> p = find("pictures", "mobileImgId", r.p("mobileImgId"));
        if (p == null) return err(1, "图片不存在");
        list("pictures").remove(p);
        return ok(null);
    }

    private static Object uploadPictures(StubServer.Req r) {
        if (user(r.p("userId")) == null) return err(1, "账号不存在");
        if (r.files.isEmpty()) return err(2, "没有上传图片");
        List<Object> out = new ArrayList<Object>();
        String expires = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(new Date().getTime() + 7L * 24 * 3600 * 1000));
        for (String[] f : r.files) {
            long id = nextId("pictures", "mobileImgId");
            Map<String, Object> p = map("mobileImgId", String.valueOf(id), "userId", r.p("userId"),
                    "mobileImg", "http://img.server.example/upload/pic" + id + ".png",
                    "key", String.format("%06d", (id * 7919 + 104729) % 1000000), "dateTime", expires);
            list("pictures").add(p);
            out.add(picture(p));
        }
        return ok(out);
    }

    // ---- products and cart ----

    private static int storage(Map<String, Object> p) {
        int n = 0;
        for (Map<String, Object> c : (List<Map<String, Object>>) p.get("productColor")) n += num(c.get("colorProductStorage"), 0);
        return n;
    }

    private static Map<String, Object> colour(Map<String, Object> p, String attrId) {
        for (Map<String, Object> c : (List<Map<String, Object>>) p.get("productColor")) if (str(c.get("attrId")).equals(attrId)) return c;
        return null;
    }

    private static Object products(StubServer.Req r) {
        if (user(r.p("userId")) == null) return err(1, "账号不存在");
        String gc = r.p("groupCode"), kw = r.p("keyword");
        boolean brand = find("products", "groupCode", gc) != null;
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : list("products")) {
            if (brand && !str(p.get("groupCode")).equals(gc)) continue;
            if (!kw.isEmpty() && !str(p.get("productName")).contains(kw) && !str(p.get("brand")).contains(kw)) continue;
            l.add(p);
        }
        String type = r.p("type");
        if (type.equals("1")) sortBy(l, "salesCount", true, true);
        else if (type.equals("2")) sortBy(l, "productPrice", true, false);
        else if (type.equals("3")) sortBy(l, "productPrice", true, true);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> p : l) {
            Map<String, Object> m = pick(p, "productId", "productName", "listPicture", "productPrice", "salesCount", "brand", "groupCode");
            m.put("productStorage", storage(p));
            out.add(m);
        }
        return ok(page(out, r, 8));
    }

    private static Object productDetail(StubServer.Req r) {
        Map<String, Object> p = find("products", "productId", r.p("productId"));
        if (p == null) return err(1, "商品不存在");
        Map<String, Object> m = copy(p);
        m.put("productStorage", storage(p));
        return ok(m);
    }

    private static Object addCart(StubServer.Req r) {
        String uid = r.p("userId");
        if (user(uid) == null) return err(1, "账号不存在");
        Map<String, Object> p = find("products", "productId", r.p("productId"));
        if (p == null) return err(2, "商品不存在");
        Map<String, Object> c = colour(p, r.p("productColor"));
        if (c == null) return err(3, "请选择颜色");
        int amount = num(r.p("orderAmount"), 0);
        if (amount < 1) return err(4, "购买数量不能低于1件");
        for (Map<String, Object> row : where("cart", "userId", uid)) {
            if (str(row.get("productId")).equals(r.p("productId")) && str(row.get("colorId")).equals(r.p("productColor"))) {
                amount += num(row.get("orderAmount"), 0);
                if (amount > num(c.get("colorProductStorage"), 0)) return err(5, "库存不足");
                row.put("orderAmount", amount);
                return ok(null);
            }
        }
        if (amount > num(c.get("colorProductStorage"), 0)) return err(5, "库存不足");
        list("cart").add(map("id", nextId("cart", "id"), "userId", uid, "productId", r.p("productId"),
                "colorId", num(r.p("productColor"), 0), "orderAmount", amount, "addTime", now()));
        return ok(null);
    }

    private static Object cart(StubServer.Req r) {
        List<Map<String, Object>> l = where("cart", "userId", r.p("userId"));
        sortBy(l, "id", true, true);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> row : l) {
            Map<String, Object> p = find("products", "productId", str(row.get("productId")));
            if (p == null) continue;
            out.add(map("id", row.get("id"), "productInfoId", p.get("productId"), "productName", p.get("productName"),
                    "listPicture", p.get("listPicture"), "productPrice", p.get("productPrice"), "orderAmount", row.get("orderAmount"),
                    "productStorage", storage(p), "productColor", colour(p, str(row.get("colorId"))), "productLength", p.get("productLength")));
        }
        return ok(page(out, r, 0));
    }

    private static Object deleteCart(StubServer.Req r) {
        Map<String, Object> row = find("cart", "id", r.p("id"));
        if (row == null) return err(1, "购物车中没有该商品");
        list("cart").remove(row);
        return ok(null);
    }

    // ---- addresses ----

    /** Exactly one default address per user who has any: the preferred one if it is default, else the oldest. */
    private static void fixDefault(String uid, Map<String, Object> preferred) {
        List<Map<String, Object>> l = where("addresses", "userId", uid);
        sortBy(l, "id", true, false);
        Map<String, Object> def = preferred != null && num(preferred.get("defStatus"), 0) == 1 ? preferred : null;
        for (Map<String, Object> a : l) if (def == null && num(a.get("defStatus"), 0) == 1) def = a;
        if (def == null && !l.isEmpty()) def = l.get(0);
        for (Map<String, Object> a : l) a.put("defStatus", a == def ? 1 : 0);
    }

    private static Object addresses(StubServer.Req r) {
        List<Map<String, Object>> l = where("addresses", "userId", r.p("userId"));
        sortBy(l, "id", true, false);
        sortBy(l, "defStatus", true, true);
        return ok(page(l, r, 0));
    }

    private static Object addAddress(StubServer.Req r) {
        String uid = r.p("userId");
        if (user(uid) == null) return err(1, "账号不存在");
        if (r.p("userName").isEmpty() || r.p("usertel").isEmpty() || r.p("useraddress").isEmpty()) return err(2, "收货地址信息不全");
        Map<String, Object> a = map("id", nextId("addresses", "id"), "userId", uid, "userName", r.p("userName"),
                "usertel", r.p("usertel"), "useraddress", r.p("useraddress"), "defStatus", r.p("defStatus").equals("1") ? 1 : 0);
        list("addresses").add(a);
        fixDefault(uid, a);
        return ok(null);
    }

    private static Object editAddress(StubServer.Req r) {
        Map<String, Object> a = find("addresses", "id", r.p("id"));
        if (a == null) return err(1, "地址不存在");
        for (String f : new String[]{"userName", "usertel", "useraddress"}) if (!r.p(f).isEmpty()) a.put(f, r.p(f));
        a.put("defStatus", r.p("defStatus").equals("1") ? 1 : 0);
        fixDefault(str(a.get("userId")), a);
        return ok(null);
    }

    private static Object deleteAddress(StubServer.Req r) {
        Map<String, Object> a = find("addresses", "id", r.p("id"));
        if (a == null) return err(1, "地址不存在");
        list("addresses").remove(a);
        fixDefault(str(a.get("userId")), null);
        return ok(null);
    }

    // ---- orders ----

    private static Object addOrder(StubServer.Req r) {
        String uid = r.p("userId");
        if (user(uid) == null) return err(1, "账号不存在");
        List<String> ids = r.all("productId"), colors = r.all("productColor"), amounts = r.all("productAmount"), lengths = r.all("productLength");
        if (ids.isEmpty()) return err(1, "订单中没有商品");
        if (r.p("userName").isEmpty() || r.p("userTel").isEmpty() || r.p("userAddress").isEmpty()) return err(1, "请选择收货地址");
        for (int k = 0; k < ids.size(); k++) {
            Map<String, Object> p = find("products", "productId", ids.get(k).trim());
            if (p == null) return err(1, "商品不存在");
            Map<String, Object> c = colour(p, k < colors.size() ? colors.get(k).trim() : "");
            if (c == null) return err(1, "请选择商品颜色");
            int n = k < amounts.size() ? num(amounts.get(k), 0) : 0;
            if (n < 1) return err(1, "购买数量不能低于1件");
            if (n > num(c.get("colorProductStorage"), 0)) return err(1, p.get("productName") + " 库存不足");
        }
        List<Object> items = new ArrayList<Object>();
        double sum = 0;
        int count = 0;
        for (int k = 0; k < ids.size(); k++) {
            Map<String, Object> p = find("products", "productId", ids.get(k).trim());
            Map<String, Object> c = colour(p, colors.get(k).trim());
            int n = num(amounts.get(k), 0);
            c.put("colorProductStorage", String.valueOf(num(c.get("colorProductStorage"), 0) - n));
            p.put("salesCount", num(p.get("salesCount"), 0) + n);
            sum += dbl(p.get("productPrice")) * n;
            count += n;
            items.add(map("productInfoId", p.get("productId"), "productName", p.get("productName"), "listPicture", p.get("listPicture"),
                    "productPic", p.get("listPicture"), "productPrice", p.get("productPrice"), "colorId", c.get("attrId"),
                    "productColor", c.get("attrName"), "lengthId", k < lengths.size() ? num(lengths.get(k), 0) : 0, "productAmount", n));
            if (r.p("type").equals("2")) {
                for (Iterator<Map<String, Object>> it = list("cart").iterator(); it.hasNext(); ) {
                    Map<String, Object> row = it.next();
                    if (str(row.get("userId")).equals(uid) && str(row.get("productId")).equals(str(p.get("productId")))
                            && str(row.get("colorId")).equals(str(c.get("attrId")))) it.remove();
                }
            }
        }
        long seq = 0;
        for (Map<String, Object> o : list("orders")) {
            String id = str(o.get("orderId"));
            seq = Math.max(seq, num(id.substring(Math.max(0, id.length() - 4)), 0));
        }
        String orderId = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", seq + 1);
        list("orders").add(map("orderId", orderId, "userId", uid, "branchId", r.p("branchId"), "status", 0, "orderDate", now(),
                "type", num(r.p("type"), 1), "payMethod", num(r.p("payMethod"), 1), "message", r.p("message"),
                "userName", r.p("userName"), "userTel", r.p("userTel"), "address", r.p("userAddress"),
                "invoice", num(r.p("invoice"), 0), "invoiceTitle", r.p("invoiceTitle"), "invoiceContent", r.p("invoiceContent"),
                "productPriceSum", money(sum), "productAmountSum", count, "products", items));
        return ok(map("orderId", orderId));
    }

    private static Object orders(StubServer.Req r) {
        String type = r.p("type");
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : where("orders", "userId", r.p("userId"))) {
            int st = num(o.get("status"), 0);
            if (type.equals("2") && st > 2 || type.equals("3") && st != 3) continue;
            l.add(pick(o, "orderId", "status", "orderDate", "productPriceSum", "productAmountSum", "products"));
        }
        sortBy(l, "orderId", false, true);
        sortBy(l, "orderDate", false, true);
        return ok(page(l, r, 10));
    }

    private static Object orderDetail(StubServer.Req r) {
        Map<String, Object> o = find("orders", "orderId", r.p("orderId"));
        if (o == null) return err(1, "订单不存在");
        Map<String, Object> m = pick(o, "orderId", "orderDate", "status", "userName", "userTel", "address", "message",
                "payMethod", "invoice", "invoiceTitle", "invoiceContent", "productAmountSum", "products");
        m.put("totalPrice", o.get("productPriceSum"));
        return ok(m);
    }

    private static Object setOrderStatus(StubServer.Req r) {
        Map<String, Object> o = find("orders", "orderId", r.p("orderId"));
        if (o == null) return err(1, "用户订单无效");
        if (!str(o.get("userId")).equals(r.p("userId"))) return err(2, "用户账号与订单不一致");
        int now = num(o.get("status"), 0), to = num(r.p("status"), -1);
        if (to < 0 || to > 6 || to == 4 && now != 3 || to == 5 && now != 0) return err(3, "订单状态不允许该操作");
        o.put("status", to);
        return ok(null);
    }

    private static Object deleteOrder(StubServer.Req r) {
        Map<String, Object> o = find("orders", "orderId", r.p("orderId"));
        if (o == null) return err(1, "订单不存在");
        if (num(o.get("status"), 0) < 4) return err(3, "订单未结束，不能删除");
        list("orders").remove(o);
        return ok(null);
    }

    // ---- courses (port 8081, /retest/) ----

    /** Categories with their videos (at most max a category, all when max is 0), as VideoClassBean reads them. */
    private static Object courses(StubServer.Req r, int max) {
        String sortId = r.p("sortId");
        List<Object> out = new ArrayList<Object>();
        int group = 0;
        for (Map<String, Object> c : list("courses")) {
            group++;
            if (!sortId.isEmpty() && !str(c.get("sortId")).equals(sortId)) continue;
            List<Map<String, Object>> vs = (List<Map<String, Object>>) c.get("videos");
            int n = max == 0 ? vs.size() : Math.min(max, vs.size());
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> v : vs.subList(0, n)) {
                items.add(map("appPhotoFile", v.get("appPhotoFile"), "contentID", v.get("contentId"), "groupId", group,
                        "name", v.get("name"), "picFile", v.get("picFile"), "sortId", c.get("sortId"), "sortName", c.get("sortName"),
                        "isShow", n < vs.size()));
            }
            out.add(map("sortId", c.get("sortId"), "sortName", c.get("sortName"), "totalCount", vs.size(), "list", items));
        }
        if (!sortId.isEmpty() && out.isEmpty()) return err(1, "课程分类不存在");
        return ok(out);
    }

    private static Object movie(StubServer.Req r) {
        String id = r.p("contentID").isEmpty() ? r.p("contentId") : r.p("contentID");
        for (Map<String, Object> c : list("courses")) {
            for (Map<String, Object> v : (List<Map<String, Object>>) c.get("videos")) {
                if (str(v.get("contentId")).equals(id)) {
                    Map<String, Object> m = copy(v, "appPhotoFile", "picFile");
                    m.put("posterMap", map());
                    return ok(m);
                }
            }
        }
        return err(1, "节目不存在");
    }
}
