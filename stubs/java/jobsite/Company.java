/*
 * The job site's replacement: the company controller (a company member's centre), AjaxCompany/resume_down and
 * upload/certificate_img, computed from the shared tables and company.json (setmeals, jobs_refresh_log, certificates).
 */
package jobsite;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

public class Company {
    static final String REFRESH_USED = "你今天刷新次数已用完，是否购买刷新次数？";
    static final String LIMIT = "当前显示的职位已达到最大限制，建议您立即升级服务套餐或将暂时不招聘的职位设为关闭！";
    /** The labels of a downloaded resume (is_reply), as DownloadedActivity names them. */
    static final String[] DOWN_LABELS = {"待处理", "可面试", "未接通", "不合适"};
    static final String CERT_URL = "https://www.jobsite.example/index.php?m=appapi&c=upload&a=certificate_show&id=";

    interface MemberAction {
        Object handle(Request request, String uid) throws Exception;
    }

    static void register(JobSite site) {
        on(site, "company", "index", (r, uid) -> index(site, uid));
        on(site, "company", "jobs_list", (r, uid) -> {
            String type = r.param("type");  // 1 发布中, 2 未显示, none all
            List<JSONObject> jobs = rows(site, "jobs", j -> uid.equals(j.getString("uid"))
                    && (!type.matches("[12]") || type.equals("1") == "1".equals(j.getString("display"))));
            jobs.sort((a, b) -> Long.compare(b.getLongValue("refreshtime"), a.getLongValue("refreshtime")));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject job : jobs) {
                JSONObject row = pick(job, "id", "jobs_name", "district_cn", "education_cn", "experience_cn", "wage_cn", "addtime");
                row.put("refreshtime_", job.getString("refreshtime_cn"));
                row.put("applys", String.valueOf(rows(site, "applications", a -> job.getString("id").equals(a.getString("jobs_id"))).size()));
                row.put("views", String.valueOf(rows(site, "jobs_views", v -> job.getString("id").equals(v.getString("jobs_id"))).size()));
                list.add(row);
            }
            return page(r, list);
        });
        on(site, "company", "jobs_close", (r, uid) -> ownJob(site, r, uid, "id", job -> {
            job.put("display", "2");
            return Request.ok("关闭成功", null);
        }));
        on(site, "company", "jobs_delete", (r, uid) -> ownJob(site, r, uid, "id", job -> {
            site.table("jobs").remove(job);
            return Request.ok("删除成功", null);
        }));
        on(site, "company", "jobs_display", (r, uid) -> ownJob(site, r, uid, "id", job -> {
            if (!upperLimit(site, uid)) {
                return Request.fail(LIMIT);
            }
            job.put("display", "1");
            return Request.ok("恢复成功", null);
        }));
        on(site, "company", "jobs_refresh", (r, uid) -> ownJob(site, r, uid, "yid", job -> {
            // the app only opens the refresh packages on a status-1 answer carrying this msg
            return refreshesLeft(site, uid) < 1 ? Request.ok(REFRESH_USED, null) : Request.ok(refresh(site, uid, job), null);
        }));
        on(site, "company", "jobs_refresh_all", (r, uid) -> {
            List<JSONObject> jobs = rows(site, "jobs", j -> uid.equals(j.getString("uid")) && "1".equals(j.getString("display")));
            int left = refreshesLeft(site, uid);
            if (left < 1) {
                return Request.fail(REFRESH_USED);
            }
            if (left < jobs.size()) {
                return Request.fail("今天还可刷新" + left + "次，不够刷新全部" + jobs.size() + "个职位");
            }
            for (JSONObject job : jobs) {
                refresh(site, uid, job);
            }
            return Request.ok("成功刷新" + jobs.size() + "个职位", null);
        });
        on(site, "company", "jobs_promotion", (r, uid) -> ownJob(site, r, uid, "id", job -> {
            JSONArray data = new JSONArray();
            String[][] services = {{"service_stick", "职位置顶"}, {"service_emergency", "紧急招聘"}, {"service_refresh", "智能刷新"}};
            for (String[] service : services) {
                JSONObject row = new JSONObject(true);
                row.put("jobs_id", job.getString("id"));
                row.put("service_name", service[0]);
                row.put("promotion_name", service[1]);
                data.add(row);
            }
            return Request.ok("", data);
        }));
        on(site, "company", "com_auth", (r, uid) -> {
            JSONObject company = Request.find(site.table("companies"), "uid", uid);
            JSONObject cert = Request.find(site.table("certificates"), "uid", uid);
            JSONObject data = new JSONObject(true);
            data.put("audit", company == null ? 0 : company.getIntValue("audit"));
            data.put("certificate_img", cert == null ? null : CERT_URL + cert.getString("id"));
            data.put("reason", cert == null ? null : cert.getString("reason"));
            return Request.ok("", data);
        });
        on(site, "upload", "certificate_img", (r, uid) -> {
            JSONObject company = Request.find(site.table("companies"), "uid", uid);
            if (company == null || r.param("base64_string").isEmpty()) {
                return Request.fail(company == null ? "请先完善企业信息" : "请选择图片");
            }
            byte[] img = Base64.getMimeDecoder().decode(r.param("base64_string"));
            JSONArray certs = site.table("certificates");
            JSONObject cert = Request.find(certs, "uid", uid);
            if (cert == null) {
                cert = new JSONObject(true);
                cert.put("id", nextId(certs, "id"));
                cert.put("uid", uid);
                certs.add(cert);
            }
            cert.put("img", Base64.getEncoder().encodeToString(img));
            cert.put("addtime", String.valueOf(now()));
            cert.put("reason", "");
            company.put("audit", "2");
            company.put("company_audit", 2);
            JSONObject data = new JSONObject(true);
            data.put("url", CERT_URL + cert.getString("id"));
            return Request.ok("上传成功，等待审核", data);
        });
        site.register("upload", "certificate_show", r -> {
            JSONObject cert = Request.find(site.table("certificates"), "id", r.param("id"));
            return cert == null ? Request.fail("图片不存在") : Base64.getDecoder().decode(cert.getString("img"));
        });
        on(site, "company", "jobs_apply", (r, uid) -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject apply : rows(site, "applications", a -> uid.equals(a.getString("company_uid")))) {
                JSONObject row = resumeRow(site, apply, "did", "resume_id", "jobs_id", "apply_addtime", "is_reply");
                JSONObject job = Request.find(site.table("jobs"), "id", apply.getString("jobs_id"));
                row.put("jobs_name", job == null ? null : job.getString("jobs_name"));
                JSONObject label = Request.find(site.data().getJSONObject("categories").getJSONArray("QS_resumetag"), "id", apply.getString("is_reply"));
                row.put("is_reply_cn", label == null ? "待处理" : label.getString("name"));
                list.add(row);
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("apply_addtime"), a.getLongValue("apply_addtime")));
            return page(r, list);
        });
        on(site, "company", "jobs_apply_del", (r, uid) -> delete(site, "applications", uid, r.param("y_id")));
        on(site, "company", "resume_label", (r, uid) -> {
            JSONObject apply = own(site, "applications", uid, r.param("did"));
            JSONObject label = Request.find(site.data().getJSONObject("categories").getJSONArray("QS_resumetag"), "id", r.param("sign"));
            if (apply == null || label == null) {
                return Request.fail(apply == null ? "申请不存在" : "标签不存在");
            }
            apply.put("is_reply", label.getIntValue("id"));
            return Request.ok("标记成功", null);
        });
        on(site, "ajaxcompany", "resume_down", (r, uid) -> {
            if (Request.find(site.table("resumes"), "id", r.param("rid")) == null) {
                return Request.fail("简历不存在");
            }
            JSONArray downs = site.table("resume_downloads");
            if (!rows(site, "resume_downloads", d -> uid.equals(d.getString("company_uid")) && r.param("rid").equals(d.getString("resume_id"))).isEmpty()) {
                return Request.ok("您已下载过该简历", null);
            }
            JSONObject down = new JSONObject(true);
            down.put("did", nextId(downs, "did"));
            down.put("company_uid", uid);
            down.put("resume_id", r.param("rid"));
            down.put("down_addtime", String.valueOf(now()));
            down.put("is_reply", 0);
            downs.add(down);
            return Request.ok("下载成功", null);
        });
        on(site, "company", "all_jobs", (r, uid) -> {
            JSONArray data = new JSONArray();
            for (JSONObject job : rows(site, "jobs", j -> uid.equals(j.getString("uid")))) {
                data.add(pick(job, "id", "jobs_name"));
            }
            return Request.ok("", data);
        });
        on(site, "company", "jobs_interview", (r, uid) -> {
            String jobsId = r.param("jobs_id");
            String look = r.param("look");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject interview : rows(site, "interviews", i -> uid.equals(i.getString("company_uid"))
                    && (jobsId.isEmpty() || jobsId.equals("0") || jobsId.equals(i.getString("jobs_id")))
                    && (!look.equals("1") || i.getIntValue("personal_look") == 1) && (!look.equals("2") || i.getIntValue("personal_look") != 1))) {
                list.add(interviewRow(site, interview));
            }
            return page(r, list);
        });
        on(site, "company", "jobs_interview_del", (r, uid) -> delete(site, "interviews", uid, r.param("y_id")));
        on(site, "company", "jobs_interview_details", (r, uid) -> {
            JSONObject interview = own(site, "interviews", uid, r.param("id"));
            return interview == null ? Request.fail("面试邀请不存在") : Request.ok("", interviewRow(site, interview));
        });
        on(site, "company", "resume_down", (r, uid) -> {
            String state = r.param("state");
            long since = r.param("settr").matches("[1-9]\\d*") ? now() - Long.parseLong(r.param("settr")) * 86400 : 0;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject down : rows(site, "resume_downloads", d -> uid.equals(d.getString("company_uid"))
                    && (state.isEmpty() || state.equals(d.getString("is_reply"))) && d.getLongValue("down_addtime") >= since)) {
                JSONObject row = resumeRow(site, down, "did", "resume_id", "down_addtime", "is_reply");
                row.put("resume_name", row.getString("fullname"));
                row.put("is_reply_cn", DOWN_LABELS[down.getIntValue("is_reply")]);
                list.add(row);
            }
            return page(r, list);
        });
        on(site, "company", "resume_favorites", (r, uid) -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject favorite : rows(site, "resume_favorites", f -> uid.equals(f.getString("company_uid")))) {
                JSONObject row = resumeRow(site, favorite, "did", "resume_id", "favorites_addtime");
                row.put("title", row.getString("fullname"));
                row.put("jobs_name_", row.getString("intention_jobs"));
                list.add(row);
            }
            return page(r, list);
        });
        on(site, "company", "resume_favorites_del", (r, uid) -> delete(site, "resume_favorites", uid, r.param("y_id")));
    }

    /**
     * Registers an action of a company member. The session cookie is set again for the host asked, as the site
     * does, so that this host's later requests which carry only the app's stored cookies know the member too.
     */
    private static void on(JobSite site, String controller, String action, MemberAction handler) {
        site.register(controller, action, request -> {
            JSONObject member = request.member();
            if (member == null || !"1".equals(member.getString("utype"))) {
                return Request.fail(member == null ? "请先登录" : "请登录企业会员");
            }
            for (String token : request.cookies) {
                if (site.sessionUid(token) != null) {
                    request.exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + token + "; Path=/");
                    break;
                }
            }
            return handler.handle(request, member.getString("uid"));
        });
    }

    /** The dashboard, as MyFragment and MainActivity read it. */
    private static Object index(JobSite site, String uid) {
        JSONObject company = Request.find(site.table("companies"), "uid", uid);
        JSONObject data = company == null ? new JSONObject(true) : pick(company, "companyname", "nature_cn", "scale_cn", "district_cn", "audit");
        data.put("logo_url", company == null ? null : company.getString("logo"));
        data.put("company_profile", company != null);
        data.put("company_audit", company == null ? 0 : company.getIntValue("company_audit"));
        data.put("upper_limit", upperLimit(site, uid));
        JSONObject setmeal = pick(setmeal(site, uid), "setmeal_name", "is_free");
        setmeal.put("endtime", company == null ? "0" : company.getString("setmeal_endtime"));
        data.put("setmeal", setmeal);
        data.put("is_apply", String.valueOf(rows(site, "applications", a -> uid.equals(a.getString("company_uid"))).size()));
        data.put("interview", String.valueOf(rows(site, "interviews", i -> uid.equals(i.getString("company_uid"))).size()));
        data.put("down_resume", String.valueOf(rows(site, "resume_downloads", d -> uid.equals(d.getString("company_uid"))).size()));
        data.put("favorite_resume", String.valueOf(rows(site, "resume_favorites", f -> uid.equals(f.getString("company_uid"))).size()));
        return Request.ok("", data);
    }

    /** The member's package: the company's setmeal_id, the free one without a company. */
    static JSONObject setmeal(JobSite site, String uid) {
        JSONObject company = Request.find(site.table("companies"), "uid", uid);
        JSONObject setmeal = company == null ? null : Request.find(site.table("setmeals"), "id", company.getString("setmeal_id"));
        return setmeal != null ? setmeal : Request.find(site.table("setmeals"), "is_free", "1");
    }

    /** Whether another job may be shown: the published jobs against the package's jobs_meanwhile. */
    static boolean upperLimit(JobSite site, String uid) {
        return rows(site, "jobs", j -> uid.equals(j.getString("uid")) && "1".equals(j.getString("display"))).size()
                < setmeal(site, uid).getIntValue("jobs_meanwhile");
    }

    /** The package's daily refreshes less those logged today. */
    private static int refreshesLeft(JobSite site, String uid) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        long start = day.getTimeInMillis() / 1000;
        return setmeal(site, uid).getIntValue("refresh_jobs_free")
                - rows(site, "jobs_refresh_log", l -> uid.equals(l.getString("uid")) && l.getLongValue("addtime") >= start).size();
    }

    private static String refresh(JobSite site, String uid, JSONObject job) {
        job.put("refreshtime", String.valueOf(now()));
        job.put("refreshtime_cn", "刚刚");
        JSONObject log = new JSONObject(true);
        log.put("uid", uid);
        log.put("jobs_id", job.getString("id"));
        log.put("addtime", String.valueOf(now()));
        site.table("jobs_refresh_log").add(log);
        return "刷新成功";
    }

    private interface JobAction {
        Object handle(JSONObject job);
    }

    private static Object ownJob(JobSite site, Request r, String uid, String param, JobAction action) {
        JSONObject job = Request.find(site.table("jobs"), "id", r.param(param));
        return job == null || !uid.equals(job.getString("uid")) ? Request.fail("职位不存在") : action.handle(job);
    }

    /** A row (did) of one of the company's tables. */
    private static JSONObject own(JobSite site, String table, String uid, String did) {
        JSONObject row = Request.find(site.table(table), "did", did);
        return row != null && uid.equals(row.getString("company_uid")) ? row : null;
    }

    private static Object delete(JobSite site, String table, String uid, String did) {
        JSONObject row = own(site, table, uid, did);
        if (row == null) {
            return Request.fail("记录不存在");
        }
        site.table(table).remove(row);
        return Request.ok("删除成功", null);
    }

    /** The given keys of a row, with the resume's fields; without them when the resume is gone (the app's placeholder). */
    private static JSONObject resumeRow(JobSite site, JSONObject from, String... keys) {
        JSONObject row = pick(from, keys);
        JSONObject resume = Request.find(site.table("resumes"), "id", from.getString("resume_id"));
        if (resume != null) {
            row.put("fullname", resume.getString("fullname_"));
            row.put("sex_cn", resume.getIntValue("sex") == 1 ? "男" : "女");
            row.put("age", resume.containsKey("birthdate") ? Calendar.getInstance().get(Calendar.YEAR) - resume.getIntValue("birthdate") : 0);
            row.putAll(pick(resume, "education_cn", "experience_cn", "intention_jobs"));
            row.put("resume_url", "index.php?m=appapi&c=resume&a=show&id=" + resume.getString("id"));
        }
        return row;
    }

    private static JSONObject interviewRow(JobSite site, JSONObject interview) {
        JSONObject row = resumeRow(site, interview, "did", "resume_id", "jobs_id", "interview_time", "address", "contact", "telephone", "notes");
        row.put("resume_name", row.getString("fullname"));
        JSONObject job = Request.find(site.table("jobs"), "id", interview.getString("jobs_id"));
        if (job != null) {
            row.putAll(pick(job, "jobs_name", "wage_cn"));
            row.put("company_name", job.getString("companyname"));
        }
        return row;
    }

    /** data.list and data.isfull for the page asked (10 rows a page). */
    private static Object page(Request r, List<JSONObject> rows) {
        int page = r.param("page").matches("[1-9]\\d*") ? Integer.parseInt(r.param("page")) : 1;
        JSONObject data = new JSONObject(true);
        data.put("list", rows.subList(Math.min(rows.size(), (page - 1) * 10), Math.min(rows.size(), page * 10)));
        data.put("isfull", page * 10 >= rows.size());
        return Request.ok("", data);
    }

    static List<JSONObject> rows(JobSite site, String table, Predicate<JSONObject> test) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = site.table(table);
        for (int i = 0; all != null && i < all.size(); i++) {
            if (test.test(all.getJSONObject(i))) {
                rows.add(all.getJSONObject(i));
            }
        }
        return rows;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject row = new JSONObject(true);
        for (String key : keys) {
            row.put(key, from.get(key));
        }
        return row;
    }

    private static String nextId(JSONArray rows, String key) {
        int max = 0;
        for (int i = 0; i < rows.size(); i++) {
            max = Math.max(max, rows.getJSONObject(i).getIntValue(key));
        }
        return String.valueOf(max + 1);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
