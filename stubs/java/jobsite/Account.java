/*
 * The job site's replacement: account settings (social binds, account cancellation, username, password and phone
 * changes, feedback).
 */
package jobsite;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Random;

public class Account {
    private static final Random RANDOM = new Random();

    static void register(JobSite site) {
        site.register("members", "bind_info", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Request.fail("请先登录");
            }
            JSONObject data = new JSONObject(true);
            for (String type : new String[]{"sina", "qq", "weixin"}) {
                data.put(type, bound(site, member, type) ? 1 : 0);
            }
            return Request.ok("", data);
        });
        site.register("company", "cancellation", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Request.fail("请先登录");
            }
            JSONArray rows = site.table("cancellations");
            JSONObject row = Request.find(rows, "uid", member.getString("uid"));
            // the app reads 2 as "no request", anything else as "under review"
            if (!request.exchange.getRequestMethod().equals("POST")) {
                return Request.ok("", row == null ? 2 : 1);
            }
            if (row != null) {
                return Request.fail("注销申请审核中");
            }
            row = new JSONObject(true);
            row.put("uid", member.getString("uid"));
            rows.add(row);
            return Request.ok("注销申请已提交，请等待审核", null);
        });
        site.register("members", "edit_username", request -> {
            JSONObject member = request.member();
            String username = request.param("username");
            if (member == null) {
                return Request.fail("请先登录");
            }
            if (username.isEmpty()) {
                return Request.fail("用户名不能为空");
            }
            JSONObject other = Request.find(site.table("members"), "username", username);
            if (other != null && other != member) {
                return Request.fail("用户名已存在");
            }
            member.put("username", username);
            return Request.ok("用户名修改成功，请重新登录", null);
        });
        site.register("members", "edit_password", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Request.fail("请先登录");
            }
            if (request.param("password").isEmpty()) {
                return Request.fail("密码不能为空");
            }
            member.put("password", request.param("password"));
            return Request.ok("密码已修改", null);
        });
        site.register("members", "sendmobile_sms", request -> {
            String mobile = request.param("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return Request.fail("手机号格式错误");
            }
            if (!Captcha.check(site, request, request.param("verify"))) {
                return Request.fail("图片验证码错误");
            }
            // no phone can receive it here: the code stays in sms_codes, as for reg_send_sms
            site.data().getJSONObject("sms_codes").put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            return Request.ok("验证码已发送，请注意查收", null);
        });
        site.register("members", "edit_mobile", request -> {
            JSONObject member = request.member();
            String mobile = request.param("mobile");
            JSONObject codes = site.data().getJSONObject("sms_codes");
            if (member == null) {
                return Request.fail("请先登录");
            }
            if (request.param("mobile_code").isEmpty() || !request.param("mobile_code").equals(codes.getString(mobile))) {
                return Request.fail("手机验证码错误");
            }
            JSONObject other = Request.find(site.table("members"), "mobile", mobile);
            if (other != null && other != member) {
                return Request.fail("该手机号已被使用");
            }
            codes.remove(mobile);
            member.put("mobile", mobile);
            return Request.ok("手机号修改成功", null);
        });
        site.register("members", "feedback", request -> {
            JSONObject member = request.member();
            String infotype = request.param("infotype");
            if (member == null) {
                return Request.fail("请先登录");
            }
            if (!infotype.matches("[1-4]")) {
                return Request.fail("请选择反馈类型");
            }
            if (request.param("feedback").isEmpty()) {
                return Request.fail("请填写反馈内容");
            }
            JSONObject row = new JSONObject(true);
            row.put("uid", member.getString("uid"));
            row.put("infotype", infotype);
            row.put("tel", request.param("tel"));
            row.put("feedback", request.param("feedback"));
            site.table("feedback").add(row);
            return Request.ok("感谢您的反馈", null);
        });
    }


    private static boolean bound(JobSite site, JSONObject member, String type) {
        JSONArray binds = site.table("member_binds");
        for (int i = 0; i < binds.size(); i++) {
            JSONObject row = binds.getJSONObject(i);
            if (member.getString("uid").equals(row.getString("uid")) && type.equals(row.getString("type"))) {
                return true;
            }
        }
        return false;
    }
}
