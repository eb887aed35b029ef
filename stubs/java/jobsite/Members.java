/*
 * The job site's replacement: the members controller (login, SMS codes, social sign-in and binding, role switching).
 */
package jobsite;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

public class Members {
    private static final Random RANDOM = new Random();

    static void register(JobSite site) {
        site.register("members", "login", request -> login(site, request));
        site.register("members", "reg_send_sms", request -> {
            String mobile = request.param("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return Request.fail("手机号格式错误");
            }
            if (!Captcha.check(site, request, request.param("verify"))) {
                return Request.fail("图片验证码错误");
            }
            if (request.param("sms_type").equals("reg") && Request.find(site.table("members"), "mobile", mobile) != null) {
                return Request.fail("该手机号已注册");
            }
            // no phone can receive it here: the code stays in sms_codes, where a test or the start command reads it
            site.data().getJSONObject("sms_codes").put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            return Request.ok("验证码已发送，请注意查收", null);
        });
        site.register("members", "oauth_check", request -> oauthCheck(site, request));
        site.register("members", "switch_utype", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Request.fail("请先登录");
            }
            String utype = request.param("utype");
            if (!utype.equals("1") && !utype.equals("2")) {
                return Request.fail("会员类型错误");
            }
            member.put("utype", utype);
            request.login(member);
            return Request.ok("切换成功", info(member));
        });
    }

    /** Username and password; or mobile and the SMS code sent to it, which registers an unknown phone (utype 0). */
    private static Object login(JobSite site, Request request) {
        JSONArray members = site.table("members");
        JSONObject member;
        if (!request.param("mobile").isEmpty()) {
            String mobile = request.param("mobile");
            JSONObject pending = site.data().getJSONObject("oauth_pending");
            String visitor = request.keptFor(pending);
            boolean bind = request.param("org").equals("bind");
            if (bind && visitor == null) {
                return Request.fail("请先登录第三方账号");
            }
            JSONObject codes = site.data().getJSONObject("sms_codes");
            if (codes == null || request.param("mobile_vcode").isEmpty() || !request.param("mobile_vcode").equals(codes.getString(mobile))) {
                return Request.fail("手机验证码错误");
            }
            codes.remove(mobile);
            member = Request.find(members, "mobile", mobile);
            if (member == null) {
                member = new JSONObject(true);
                member.put("uid", String.valueOf(members.size() + 1));
                member.put("username", "m" + mobile);
                member.put("password", "");
                member.put("mobile", mobile);
                member.put("utype", "0");
                member.put("token", "tk-" + mobile);
                member.put("access_token", "at-" + mobile);
                members.add(member);
            }
            if (bind) {
                bind(site, member.getString("uid"), (JSONObject) pending.remove(visitor));
            }
        } else {
            member = Request.find(members, "username", request.param("username"));
            if (member == null || request.param("password").isEmpty() || !request.param("password").equals(member.getString("password"))) {
                return Request.fail("用户名或密码错误");
            }
        }
        request.login(member);
        return Request.ok("登录成功", info(member));
    }

    /**
     * Social sign-in (type, openid, …): a bound account logs its member in (is_bind 1, data.user.info), another is kept
     * for the visitor until login with org=bind; with uid, binds it to the logged-in member; with unbind=1, unbinds type.
     */
    private static Object oauthCheck(JobSite site, Request request) {
        JSONArray binds = site.table("member_binds");
        String type = request.param("type");
        if (request.param("unbind").equals("1") || !request.param("uid").isEmpty()) {
            JSONObject member = request.member();
            if (member == null) {
                return Request.fail("请先登录");
            }
            String uid = member.getString("uid");
            if (request.param("unbind").equals("1")) {
                if (!binds.remove(bindOf(binds, "uid", uid, type))) {
                    return Request.fail("未绑定该账号");
                }
                return Request.ok("解绑成功", null);
            }
            JSONObject other = bindOf(binds, "openid", request.param("openid"), type);
            if (other != null && !other.getString("uid").equals(uid)) {
                return Request.fail("该账号已绑定其他会员");
            }
            bind(site, uid, social(request));
            return Request.ok("绑定成功", null);
        }
        if (type.isEmpty() || request.param("openid").isEmpty()) {
            return Request.fail("授权信息不完整");
        }
        JSONObject data = new JSONObject(true);
        JSONObject bound = bindOf(binds, "openid", request.param("openid"), type);
        if (bound == null) {
            site.data().getJSONObject("oauth_pending").put(request.visitor(), social(request));
            data.put("is_bind", 0);
            return Request.ok("请绑定手机号", data);
        }
        JSONObject member = Request.find(site.table("members"), "uid", bound.getString("uid"));
        request.login(member);
        data.put("is_bind", 1);
        data.put("user", info(member));
        return Request.ok("登录成功", data);
    }

    /** The social account as the app sends it. */
    private static JSONObject social(Request request) {
        JSONObject social = new JSONObject(true);
        for (String key : new String[]{"type", "openid", "unionid", "name", "iconurl", "access_token", "expires_in"}) {
            social.put(key, request.param(key));
        }
        return social;
    }

    /** Binds the social account to the member: one row per (uid, type) in member_binds. */
    private static void bind(JobSite site, String uid, JSONObject social) {
        JSONArray binds = site.table("member_binds");
        binds.remove(bindOf(binds, "uid", uid, social.getString("type")));
        JSONObject row = new JSONObject(true);
        row.put("uid", uid);
        row.putAll(social);
        binds.add(row);
    }

    private static JSONObject bindOf(JSONArray binds, String key, String value, String type) {
        for (int i = 0; i < binds.size(); i++) {
            JSONObject row = binds.getJSONObject(i);
            if (value.equals(row.getString(key)) && type.equals(row.getString("type"))) {
                return row;
            }
        }
        return null;
    }

    /** The member as the app reads it: data.info. */
    static JSONObject info(JSONObject member) {
        JSONObject info = new JSONObject(true);
        for (String key : new String[]{"uid", "username", "utype", "mobile", "token", "access_token"}) {
            info.put(key, member.get(key));
        }
        JSONObject data = new JSONObject(true);
        data.put("info", info);
        return data;
    }
}
