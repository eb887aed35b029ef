/*
 * The job site's replacement: the members controller (login and role switching).
 */
package jobsite;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Members {
    static void register(JobSite site) {
        site.register("members", "login", request -> login(site, request));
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
                members.add(member);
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
