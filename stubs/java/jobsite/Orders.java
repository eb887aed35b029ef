/*
 * The job site's replacement: orders and payments. CompanyService (packages, value-added services, coupons, orders),
 * PersonalService's paid services (resume top placement, eye-catching tags, orders), AjaxCommon/order_cancel and
 * Pay/service_pay_return, computed from orders.json (services, resume_tags, gifts, orders), the packages and the session.
 * Payment is a billing service that is not rebuilt: service_pay hands out the parameters the pay SDKs take, and
 * service_pay_return, which the app calls once the SDK answered paid, marks the order paid and gives what was bought.
 */
package jobsite;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public class Orders {
    private static final int PAGE_SIZE = 10;
    private static final String[] PAID_CN = {"", "待付款", "已付款", "已取消"};

    private interface MemberAction {
        Object handle(Request request, JSONObject member) throws Exception;
    }

    static void register(JobSite site) {
        company(site, "setmeal_index", (request, member) -> {
            String uid = member.getString("uid");
            JSONObject company = Request.find(site.table("companies"), "uid", uid);
            JSONObject data = new JSONObject(true);
            data.put("setmeal_name", Company.setmeal(site, uid).getString("setmeal_name"));
            data.put("companyname", company == null ? "" : company.getString("companyname"));
            data.put("logo_url", company == null ? "" : company.getString("logo"));
            data.put("setmeal_list", rows(site.table("setmeals"), s -> !"1".equals(s.getString("is_free"))));
            return Request.ok("", data);
        });
        company(site, "setmeal_add", (request, member) -> {
            JSONObject setmeal = Request.find(site.table("setmeals"), "id", request.param("service_id"));
            if (setmeal == null || "1".equals(setmeal.getString("is_free"))) {
                return Request.fail("请选择套餐");
            }
            if (Request.find(site.table("companies"), "uid", member.getString("uid")) == null) {
                return Request.fail("请先完善企业信息");
            }
            int price = setmeal.getIntValue("expense");
            JSONObject gift = null;
            if (!request.param("gift_id").isEmpty()) {
                gift = Request.find(site.table("gifts"), "id", request.param("gift_id"));
                String note = gift == null || !member.getString("uid").equals(gift.getString("uid")) ? "优惠券不存在" : useNote(gift);
                if (note == null && !setmeal.getString("id").equals(gift.getString("setmeal_id"))) {
                    note = "该优惠券仅限购买" + setmealName(site, gift) + "套餐";
                }
                if (note != null) {
                    return Request.fail(note);
                }
                price -= gift.getIntValue("price");
            }
            JSONObject order = order(site, request, member, "setmeal", 1, setmeal.getString("id"), setmeal.getString("setmeal_name"),
                    setmeal.getIntValue("expense"), price, setmeal.getIntValue("days"));
            if (order != null && gift != null) {
                order.put("gift_id", gift.getString("id"));
            }
            return created(order);
        });
        company(site, "setmeal_detail", (request, member) -> {
            String uid = member.getString("uid");
            List<JSONObject> log = new ArrayList<>();
            for (JSONObject order : rows(site.table("orders"), o -> uid.equals(o.getString("uid")) && o.getIntValue("is_paid") == 2)) {
                log.add(log("购买" + order.getString("service_name"), order.getString("payment_time")));
            }
            for (JSONObject down : rows(site.table("resume_downloads"), d -> uid.equals(d.getString("company_uid")))) {
                JSONObject resume = Request.find(site.table("resumes"), "id", down.getString("resume_id"));
                log.add(log("下载简历：" + (resume == null ? "" : resume.getString("fullname_")), down.getString("down_addtime")));
            }
            log.sort((a, b) -> Long.compare(b.getLongValue("log_addtime"), a.getLongValue("log_addtime")));
            return Request.ok("", request.page(log, "log", PAGE_SIZE));
        });
        company(site, "setmeal_surplus", (request, member) -> {
            String uid = member.getString("uid");
            JSONObject setmeal = Company.setmeal(site, uid);
            JSONObject company = Request.find(site.table("companies"), "uid", uid);
            int open = rows(site.table("jobs"), j -> uid.equals(j.getString("uid")) && "1".equals(j.getString("display"))).size();
            int downloads = rows(site.table("resume_downloads"), d -> uid.equals(d.getString("company_uid"))).size();
            JSONObject data = new JSONObject(true);
            data.put("setmeal_name", setmeal.getString("setmeal_name"));
            data.put("surplus_jobs", Math.max(0, setmeal.getIntValue("jobs_meanwhile") - open));
            data.put("download_resume", String.valueOf(Math.max(0, setmeal.getIntValue("download_resume") + bought(site, uid, "download_resume") - downloads)));
            data.put("points", setmeal.getString("set_points"));
            data.put("sms_num", String.valueOf(setmeal.getIntValue("set_sms") + bought(site, uid, "sms")));
            data.put("endtime", company == null ? "0" : company.getString("setmeal_endtime"));
            data.put("discount_tpl", setmeal.getString("discount"));
            data.put("expense", setmeal.getString("expense"));
            return Request.ok("", data);
        });
        company(site, "service", (request, member) -> {
            String uid = member.getString("uid");
            JSONObject setmeal = Company.setmeal(site, uid);
            JSONArray increment = new JSONArray();
            for (JSONObject service : rows(site.table("services"), s -> s.getString("cat").equals(request.param("cat")))) {
                JSONObject item = pick(service, "id", "name", "price");
                item.put("vip_price", String.valueOf(vipPrice(service, setmeal)));
                increment.add(item);
            }
            JSONObject company = Request.find(site.table("companies"), "uid", uid);
            String end = company == null ? "0" : company.getString("setmeal_endtime");
            JSONObject data = new JSONObject(true);
            data.put("increment", increment);
            data.put("endtime", "您的套餐：" + setmeal.getString("setmeal_name") + "，" + ("0".equals(end) ? "长期有效" : "到期时间：" + day(Long.parseLong(end))));
            return Request.ok("", data);
        });
        company(site, "service_jobs_list", (request, member) -> {
            JSONArray list = new JSONArray();
            for (JSONObject job : rows(site.table("jobs"), j -> member.getString("uid").equals(j.getString("uid")) && "1".equals(j.getString("display")))) {
                list.add(pick(job, "id", "jobs_name"));
            }
            return Request.ok("", list);
        });
        increment(site, "service_resume", "download_resume", false);
        increment(site, "service_sms", "sms", false);
        increment(site, "service_refresh", "auto_refresh_jobs", true);
        increment(site, "service_stick", "stick", true);
        increment(site, "service_emergency", "emergency", true);
        company(site, "gifts", (request, member) -> {
            JSONArray list = new JSONArray();
            long now = now();
            for (JSONObject gift : rows(site.table("gifts"), g -> member.getString("uid").equals(g.getString("uid")))) {
                JSONObject item = pick(gift, "id", "gift_id", "is_used", "gift_type", "static_id", "issue_num", "addtime", "deadtime");
                JSONObject info = pick(gift, "gift_name", "price");
                info.put("setmeal_name", setmealName(site, gift));
                item.put("gift_info", info);
                String note = useNote(gift);
                item.put("is_use", note == null ? 1 : 0);
                if (note != null) {
                    item.put("is_use_note", note);
                }
                item.put("is_expire", note == null && gift.getLongValue("deadtime") - now < 7 * 86400 ? 1 : 0);
                list.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("list", list);
            return Request.ok("", data);
        });
        company(site, "order_list", (request, member) -> {
            String type = request.param("type");
            return Request.ok("", request.page(orders(site, request, member,
                    o -> type.isEmpty() || "0".equals(type) || "setmeal".equals(type) == "setmeal".equals(o.getString("cat"))), "list", PAGE_SIZE));
        });
        site.register("CompanyService", "order_detail", request -> detail(site, request));
        site.register("CompanyService", "service_pay", request -> pay(site, request));

        // the service lists are asked for without the login cookies
        site.register("PersonalService", "resume_stick", request -> services(site, "resume_stick", null));
        site.register("PersonalService", "resume_tag", request -> services(site, "resume_tag", site.table("resume_tags")));
        personal(site, "service_stick", (request, member) -> resumeService(site, request, member, "resume_stick", null));
        personal(site, "service_tag", (request, member) -> {
            JSONObject tag = Request.find(site.table("resume_tags"), "id", request.param("tag_id"));
            return tag == null ? Request.fail("请选择标签") : resumeService(site, request, member, "resume_tag", tag);
        });
        personal(site, "order_list", (request, member) -> {
            String type = request.param("type");
            JSONObject data = new JSONObject(true);
            data.put("order", request.page(orders(site, request, member, o -> type.isEmpty() || "0".equals(type) || type.equals(o.getString("cat"))), "list", PAGE_SIZE));
            JSONObject types = new JSONObject(true);
            types.put("resume_stick", "简历置顶");
            types.put("resume_tag", "醒目标签");
            data.put("order_type", types);
            JSONObject status = new JSONObject(true);
            for (int i = 1; i < PAID_CN.length; i++) {
                status.put(String.valueOf(i), PAID_CN[i]);
            }
            data.put("pay_status", status);
            return Request.ok("", data);
        });
        site.register("PersonalService", "order_detail", request -> detail(site, request));
        site.register("PersonalService", "service_pay", request -> pay(site, request));

        site.register("AjaxCommon", "order_cancel", request -> {
            JSONObject order = mine(site, request, request.param("order_id"));
            if (order == null || order.getIntValue("is_paid") != 1) {
                return Request.fail("该订单不能取消");
            }
            order.put("is_paid", 3);
            return Request.ok("订单已取消", null);
        });
        site.register("Pay", "service_pay_return", request -> {
            JSONObject member = request.member();
            JSONObject order = Request.find(site.table("orders"), "oid", request.param("out_trade_no"));
            if (member == null || order == null || !member.getString("uid").equals(order.getString("uid")) || order.getIntValue("is_paid") != 1) {
                return Request.fail("订单不存在或已处理");
            }
            order.put("is_paid", 2);
            order.put("payment_time", String.valueOf(now()));
            deliver(site, order);
            return Request.ok("支付成功", null);
        });
    }

    /** Gives the member what the paid order bought. */
    private static void deliver(JobSite site, JSONObject order) {
        String cat = order.getString("cat");
        if ("setmeal".equals(cat)) {
            JSONObject company = Request.find(site.table("companies"), "uid", order.getString("uid"));
            company.put("setmeal_id", order.getIntValue("service_id"));
            company.put("setmeal_endtime", order.getIntValue("days") == 0 ? "0" : String.valueOf(now() + order.getLongValue("days") * 86400));
            JSONObject gift = Request.find(site.table("gifts"), "id", order.getString("gift_id"));
            if (gift != null) {
                gift.put("is_used", "1");
            }
        } else if ("stick".equals(cat) || "emergency".equals(cat)) {
            Request.find(site.table("jobs"), "id", order.getString("jobs_id")).put(cat, "1");
        } else if ("resume_stick".equals(cat)) {
            Request.find(site.table("resumes"), "uid", order.getString("uid")).put("stick", 1);
        } else if ("resume_tag".equals(cat)) {
            Request.find(site.table("resumes"), "uid", order.getString("uid"))
                    .put("strong_tag", Request.find(site.table("resume_tags"), "id", order.getString("tag_id")).getString("name"));
        }
    }

    /** A value-added service of the company: the chosen service of its category, and a job of its own where one is needed. */
    private static void increment(JobSite site, String action, String cat, boolean forJob) {
        company(site, action, (request, member) -> {
            JSONObject service = Request.find(site.table("services"), "id", request.param("service_id"));
            if (service == null || !cat.equals(service.getString("cat"))) {
                return Request.fail("请选择服务");
            }
            JSONObject job = Request.find(site.table("jobs"), "id", request.param("jobs_id"));
            if (forJob && (job == null || !member.getString("uid").equals(job.getString("uid")))) {
                return Request.fail("请选择职位");
            }
            JSONObject order = order(site, request, member, cat, service.getIntValue("order_type"), service.getString("id"),
                    service.getString("name") + (forJob ? "（" + job.getString("jobs_name") + "）" : ""),
                    service.getIntValue("price"), vipPrice(service, Company.setmeal(site, member.getString("uid"))), service.getIntValue("days"));
            if (order != null && forJob) {
                order.put("jobs_id", job.getString("id"));
            }
            return created(order);
        });
    }

    /** Resume top placement or a tag for the job seeker's own resume. */
    private static Object resumeService(JobSite site, Request request, JSONObject member, String cat, JSONObject tag) {
        JSONObject resume = Request.find(site.table("resumes"), "id", request.param("resume_id"));
        if (resume == null || !member.getString("uid").equals(resume.getString("uid"))) {
            return Request.fail("请先填写简历");
        }
        JSONObject service = Request.find(site.table("services"), "id", request.param("service_id"));
        if (service == null || !cat.equals(service.getString("cat"))) {
            return Request.fail("请选择服务");
        }
        JSONObject order = order(site, request, member, cat, service.getIntValue("order_type"), service.getString("id"),
                service.getString("name") + service.getString("days") + "天" + (tag == null ? "" : "（" + tag.getString("name") + "）"),
                service.getIntValue("price"), service.getIntValue("price"), service.getIntValue("days"));
        if (order != null) {
            order.put("ico", service.getString("ico"));
            order.put("tag_id", tag == null ? null : tag.getString("id"));
        }
        return created(order);
    }

    /** A new unpaid order; null when the payment method is none of the two. */
    private static JSONObject order(JobSite site, Request request, JSONObject member, String cat, int type, String serviceId, String name,
                                    int amount, int pay, int days) {
        String payment = request.param("payment");
        if (!"wxpay".equals(payment) && !"alipay".equals(payment)) {
            return null;
        }
        JSONArray orders = site.table("orders");
        int id = 0;
        for (Object o : orders) {
            id = Math.max(id, ((JSONObject) o).getIntValue("id"));
        }
        JSONObject order = new JSONObject(true);
        order.put("id", String.valueOf(++id));
        order.put("oid", "QS" + now() + id);
        order.put("uid", member.getString("uid"));
        order.put("cat", cat);
        order.put("order_type", type);
        order.put("service_id", serviceId);
        order.put("service_name", name);
        order.put("amount", String.valueOf(amount));
        order.put("pay_amount", String.valueOf(Math.max(0, pay)));
        order.put("payment", payment);
        order.put("is_paid", 1);
        order.put("addtime", String.valueOf(now()));
        order.put("payment_time", "0");
        order.put("days", days);
        orders.add(order);
        return order;
    }

    private static JSONObject created(JSONObject order) {
        return order == null ? Request.fail("请选择支付方式") : Request.ok("订单已生成", pick(order, "id", "oid"));
    }

    /** The member's orders that pass the type filter and the is_paid filter (0 or none = all), newest first. */
    private static List<JSONObject> orders(JobSite site, Request request, JSONObject member, Predicate<JSONObject> type) {
        String paid = request.param("is_paid");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : rows(site.table("orders"), o -> member.getString("uid").equals(o.getString("uid")) && type.test(o)
                && (paid.isEmpty() || "0".equals(paid) || paid.equals(o.getString("is_paid"))))) {
            list.add(0, item(order));
        }
        return list;
    }

    /** An order as the lists and the detail screens read it. */
    private static JSONObject item(JSONObject order) {
        JSONObject item = pick(order, "id", "oid", "uid", "order_type", "service_name", "amount", "pay_amount", "payment", "is_paid", "addtime", "payment_time", "ico");
        int paid = order.getIntValue("is_paid");
        int days = order.getIntValue("days");
        item.put("pay_points", "0");
        item.put("is_paid_cn", PAID_CN[paid]);
        item.put("days", days == 0 ? "长期有效" : days + "天");
        item.put("expire_time", paid == 2 && days > 0 ? order.getLongValue("payment_time") + days * 86400L : 0);
        return item;
    }

    private static Object detail(JobSite site, Request request) {
        JSONObject order = mine(site, request, request.param("id"));
        return order == null ? Request.fail("订单不存在") : Request.ok("", item(order));
    }

    /** The pay SDK's parameters for an unpaid order of the member: WeChat's PayReq fields, or Alipay's signed order string. */
    private static Object pay(JobSite site, Request request) throws Exception {
        JSONObject order = mine(site, request, request.param("id"));
        if (order == null || order.getIntValue("is_paid") != 1) {
            return Request.fail("订单不存在或已处理");
        }
        if ("wxpay".equals(order.getString("payment"))) {
            JSONObject req = new JSONObject(true);
            req.put("appid", "YOUR_WX_APP_ID");
            req.put("partnerid", "1900000109");
            req.put("prepayid", "wx" + order.getString("oid"));
            req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            req.put("timestamp", String.valueOf(now()));
            req.put("package", "Sign=WXPay");
            // In this stub the sign is a fixed text, and the prepayid is built from the order's
            // oid rather than obtained from WeChat's unified order API. WeChat Pay's app SDK
            // expects a prepayid issued by WeChat and a signature the merchant computes over these
            // fields with its key.
            req.put("sign", "stub");
            return Request.ok("", req);
        }
        JSONObject biz = pick(order, "service_name");
        biz.put("out_trade_no", order.getString("oid"));
        biz.put("total_amount", order.getString("pay_amount"));
        // In this stub the Alipay order string carries a fixed sign and omits fields such as the
        // sign type and timestamp. Alipay's app payment expects them all, with the whole string
        // signed by the merchant's private key.
        return Request.ok("", "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                + URLEncoder.encode(biz.toJSONString(), "UTF-8") + "&sign=stub");
    }

    private static Object services(JobSite site, String cat, JSONArray tags) {
        JSONArray list = new JSONArray();
        for (JSONObject service : rows(site.table("services"), s -> cat.equals(s.getString("cat")))) {
            list.add(pick(service, "id", "days", "price"));
        }
        JSONObject data = new JSONObject(true);
        data.put("service", list);
        if (tags != null) {
            data.put("tag", tags);
        }
        return Request.ok("", data);
    }

    /** Why the coupon can't be used now, or null when it can. */
    private static String useNote(JSONObject gift) {
        return "1".equals(gift.getString("is_used")) ? "该优惠券已使用" : gift.getLongValue("deadtime") < now() ? "该优惠券已过期" : null;
    }

    private static String setmealName(JobSite site, JSONObject gift) {
        return Request.find(site.table("setmeals"), "id", gift.getString("setmeal_id")).getString("setmeal_name");
    }

    /** The package's discount on the service's price. */
    private static int vipPrice(JSONObject service, JSONObject setmeal) {
        return (int) Math.round(service.getIntValue("price") * setmeal.getDoubleValue("discount") / 10);
    }

    /** Sum of the values of the member's paid services of a category (resume and SMS packs). */
    private static int bought(JobSite site, String uid, String cat) {
        int sum = 0;
        for (JSONObject order : rows(site.table("orders"), o -> uid.equals(o.getString("uid")) && cat.equals(o.getString("cat")) && o.getIntValue("is_paid") == 2)) {
            sum += Request.find(site.table("services"), "id", order.getString("service_id")).getIntValue("value");
        }
        return sum;
    }

    /** The member's order with the id, or null. */
    private static JSONObject mine(JobSite site, Request request, String id) {
        JSONObject member = request.member();
        JSONObject order = Request.find(site.table("orders"), "id", id);
        return member != null && order != null && member.getString("uid").equals(order.getString("uid")) ? order : null;
    }

    private static void company(JobSite site, String action, MemberAction handler) {
        member(site, "CompanyService", action, "1", "请登录企业会员", handler);
    }

    private static void personal(JobSite site, String action, MemberAction handler) {
        member(site, "PersonalService", action, "2", "请登录个人会员", handler);
    }

    private static void member(JobSite site, String controller, String action, String utype, String refusal, MemberAction handler) {
        site.register(controller, action, request -> {
            JSONObject member = request.member();
            return member == null || !utype.equals(member.getString("utype")) ? Request.fail(refusal) : handler.handle(request, member);
        });
    }

    private static List<JSONObject> rows(JSONArray table, Predicate<JSONObject> test) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < table.size(); i++) {
            if (test.test(table.getJSONObject(i))) {
                list.add(table.getJSONObject(i));
            }
        }
        return list;
    }

    private static JSONObject pick(JSONObject row, String... keys) {
        JSONObject item = new JSONObject(true);
        for (String key : keys) {
            if (row.containsKey(key)) {
                item.put(key, row.get(key));
            }
        }
        return item;
    }

    private static JSONObject log(String value, String time) {
        JSONObject log = new JSONObject(true);
        log.put("log_value", value);
        log.put("log_addtime", time);
        return log;
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
