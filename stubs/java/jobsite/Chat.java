/*
 * The chat server's replacement, HTTP side: the IM endpoints on the im.* hosts (bind, online, sendmsg, messagelist,
 * upload/image and the uploaded images, chatlist), and the site's Im controller (not_online, set_user_token).
 * A member's IM id is <uid>_<utype>; the IM server knows the members that have an access_token, and a member proves
 * who it is with its access_token and token.
 */
package jobsite;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public class Chat {
    static void register(JobSite site) {
        on(site, "imserver", "bind", request -> {
            JSONObject me = me(site, request);
            if (me == null) {
                return Request.fail("token验证失败");
            }
            if (!site.chat.isOpen(request.param("client_id"))) {
                return Request.fail("client_id无效");
            }
            JSONObject client = Request.find(site.table("im_clients"), "client_id", request.param("client_id"));
            if (client == null) {
                client = new JSONObject(true);
                client.put("client_id", request.param("client_id"));
                site.table("im_clients").add(client);
            }
            client.put("uid", imUid(me));
            return Request.ok("绑定成功", null);
        });
        on(site, "imserver", "online", request -> {
            JSONObject answer = Request.ok("对方在线", null);
            if (clientsOf(site, request.param("uid")).isEmpty()) {
                answer.put("status", 0);
                answer.put("msg", "对方不在线");
            }
            return answer;
        });
        on(site, "imserver", "sendmsg", request -> {
            JSONObject me = me(site, request);
            if (me == null) {
                return Request.fail("token验证失败");
            }
            if (receiver(site, request.param("uid")) == null) {
                return Request.fail("没有找到接收消息的用户");
            }
            if (request.param("message").isEmpty()) {
                return Request.fail("消息内容不能为空");
            }
            JSONArray messages = site.table("im_messages");
            JSONObject message = new JSONObject(true);
            message.put("id", String.valueOf(messages.size() + 1));
            message.put("sender", imUid(me));
            message.put("receiver", request.param("uid"));
            message.put("message_type", "img".equals(request.param("type")) ? "img" : "text");
            message.put("message", request.param("message"));
            message.put("addtime", System.currentTimeMillis() / 1000);
            messages.add(message);
            for (String clientId : clientsOf(site, message.getString("receiver"))) {
                JSONObject frame = shown(site, message);
                frame.put("type", "say");
                site.chat.push(clientId, frame);
            }
            JSONObject data = shown(site, message);
            data.put("time", message.get("addtime"));
            return Request.ok("发送成功", data);
        });
        on(site, "imserver", "messagelist", request -> {
            JSONObject me = me(site, request);
            if (me == null) {
                return Request.fail("token验证失败");
            }
            JSONArray list = new JSONArray();
            if (receiver(site, request.param("uid")) == null) {
                return Request.ok("没有找到接收消息的用户", list);
            }
            for (int i = 0; i < site.table("im_messages").size(); i++) {
                JSONObject message = site.table("im_messages").getJSONObject(i);
                if (partner(message, imUid(me)).equals(request.param("uid"))) {
                    list.add(shown(site, message));
                }
            }
            return Request.ok("", list);
        });
        on(site, "imserver", "chatlist", request -> {
            JSONObject me = me(site, request);
            if (me == null) {
                return Request.fail("token验证失败");
            }
            JSONArray list = new JSONArray();
            List<String> partners = new ArrayList<>();
            JSONArray messages = site.table("im_messages");
            for (int i = messages.size() - 1; i >= 0; i--) {
                String partner = partner(messages.getJSONObject(i), imUid(me));
                if (!partner.isEmpty() && !partners.contains(partner)) {
                    partners.add(partner);
                    JSONObject chat = new JSONObject(true);
                    chat.put("updatetime", messages.getJSONObject(i).get("addtime"));
                    chat.put("last_message", "text".equals(messages.getJSONObject(i).getString("message_type"))
                            ? messages.getJSONObject(i).getString("message") : "[图片]");
                    chat.put("receiver_info", info(site, partner));
                    list.add(chat);
                }
            }
            return Request.ok("", list);
        });
        on(site, "imserver", "upload/image", request -> {
            if (me(site, request) == null) {
                return Request.fail("token验证失败");
            }
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(request.param("base64_string"));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (image.length == 0) {
                return Request.fail("图片上传失败");
            }
            JSONArray images = site.table("im_images");
            JSONObject row = new JSONObject(true);
            row.put("id", String.valueOf(images.size() + 1));
            row.put("base64", Base64.getEncoder().encodeToString(image));
            images.add(row);
            return Request.ok("上传成功", "https://" + request.header("Host") + "/image?id=" + row.getString("id"));
        });
        on(site, "imserver", "image", request -> {
            JSONObject row = Request.find(site.table("im_images"), "id", request.param("id"));
            return row == null ? Request.fail("图片不存在") : Base64.getDecoder().decode(row.getString("base64"));
        });
        on(site, "im", "not_online", request -> {
            if (receiver(site, request.param("uid")) == null) {
                return Request.fail("没有找到接收消息的用户");
            }
            JSONObject notice = new JSONObject(true);
            notice.put("uid", request.param("uid"));
            notice.put("message", request.param("message"));
            notice.put("time", request.param("time"));
            site.table("im_offline").add(notice);
            return Request.ok("已保存离线消息", null);
        });
        on(site, "im", "set_user_token", request -> {
            JSONObject member = Request.find(site.table("members"), "uid", request.param("uid").split("_")[0]);
            if (member == null) {
                return Request.fail("会员不存在");
            }
            if (member.getString("access_token") == null) {
                member.put("access_token", "at-" + UUID.randomUUID().toString().replace("-", ""));
            }
            return Request.ok("", null);
        });
    }

    /** The IM requests come on several threads at once (bind, online and messagelist for one frame). */
    private static void on(JobSite site, String controller, String action, JobSite.Action handler) {
        site.register(controller, action, request -> {
            synchronized (site) {
                return handler.handle(request);
            }
        });
    }

    private static String imUid(JSONObject member) {
        return member.getString("uid") + "_" + member.getString("utype");
    }

    /** The member that sends its access_token and token. */
    private static JSONObject me(JobSite site, Request request) {
        JSONObject member = Request.find(site.table("members"), "access_token", request.param("access_token"));
        return member != null && request.param("token").equals(member.getString("token")) ? member : null;
    }

    /** The member of an IM id that the IM server knows, null otherwise. */
    private static JSONObject receiver(JobSite site, String imUid) {
        JSONObject member = Request.find(site.table("members"), "uid", imUid.split("_")[0]);
        return member != null && imUid.equals(imUid(member)) && member.getString("access_token") != null ? member : null;
    }

    /** The other side of a message of mine, "" when the message is not mine. */
    private static String partner(JSONObject message, String me) {
        return me.equals(message.getString("sender")) ? message.getString("receiver")
                : me.equals(message.getString("receiver")) ? message.getString("sender") : "";
    }

    /** The open connections bound to an IM id. */
    private static List<String> clientsOf(JobSite site, String imUid) {
        List<String> clients = new ArrayList<>();
        for (int i = 0; i < site.table("im_clients").size(); i++) {
            JSONObject client = site.table("im_clients").getJSONObject(i);
            if (imUid.equals(client.getString("uid")) && site.chat.isOpen(client.getString("client_id"))) {
                clients.add(client.getString("client_id"));
            }
        }
        return clients;
    }

    /** A message as the app reads it. */
    private static JSONObject shown(JobSite site, JSONObject message) {
        JSONObject shown = new JSONObject(true);
        shown.put("id", message.get("id"));
        shown.put("sender_info", info(site, message.getString("sender")));
        shown.put("receiver_info", info(site, message.getString("receiver")));
        shown.put("message_type", message.get("message_type"));
        shown.put("message", message.get("message"));
        shown.put("addtime", message.get("addtime"));
        return shown;
    }

    /** Who an IM id is: a company member by its company, a job seeker by its resume. */
    private static JSONObject info(JobSite site, String imUid) {
        String uid = imUid.split("_")[0];
        JSONObject company = Request.find(site.table("companies"), "uid", uid);
        JSONObject resume = Request.find(site.table("resumes"), "uid", uid);
        JSONObject info = new JSONObject(true);
        info.put("uid", imUid);
        if (imUid.endsWith("_1") && company != null) {
            info.put("nickname", company.getString("companyname"));
            info.put("avatar", company.getString("logo"));
        } else if (resume != null) {
            info.put("nickname", resume.getString("fullname_"));
            info.put("avatar", resume.getString("photosrc"));
        } else {
            JSONObject member = Request.find(site.table("members"), "uid", uid);
            info.put("nickname", member == null ? imUid : member.getString("username"));
            info.put("avatar", "");
        }
        return info;
    }
}
