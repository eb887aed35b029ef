/*
 * The job site's replacement: the job seeker's centre (personal controller) and the resume promotion menu
 * (PersonalService/increment), computed from the shared tables and the member's session.
 */
package jobsite;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.Function;

public class Personal {
    private static final int PAGE_SIZE = 10;

    static void register(JobSite site) {
        site.register("personal", "index", request -> {
            JSONObject member = seeker(request);
            if (member == null) {
                return Request.fail("请先登录");
            }
            String uid = member.getString("uid");
            JSONObject resume = Request.find(site.table("resumes"), "uid", uid);
            JSONObject data = new JSONObject(true);
            data.put("is_resume", resume == null ? 0 : 1);
            data.put("id", resume == null ? "0" : resume.getString("id"));
            data.put("fullname", resume == null ? member.getString("username") : resume.getString("fullname_"));
            data.put("photo_img", resume == null ? "" : resume.getString("photosrc"));
            data.put("display", resume == null ? "0" : resume.getString("display"));
            data.put("complete_percent", resume == null ? "0" : completePercent(resume));
            data.put("views", resume == null ? "0" : String.valueOf(count(site.table("resume_views"), "resume_id", resume.getString("id"))));
            data.put("countapply", String.valueOf(count(site.table("applications"), "personal_uid", uid)));
            data.put("countinterview", String.valueOf(count(site.table("interviews"), "personal_uid", uid)));
            return Request.ok("", data);
        });
        site.register("personal", "refresh_resume", request -> {
            JSONObject resume = resume(site, request);
            if (resume == null) {
                return Request.fail("请先填写简历");
            }
            long now = System.currentTimeMillis() / 1000;
            if (day(resume.getLongValue("refreshtime")).equals(day(now))) {
                return Request.fail("今天已经刷新过简历了，明天再来吧");
            }
            resume.put("refreshtime", String.valueOf(now));
            resume.put("refreshtime_cn", "刚刚");
            return Request.ok("刷新成功", null);
        });
        site.register("personal", "save_resume_privacy", request -> {
            JSONObject resume = mine(seeker(request), Request.find(site.table("resumes"), "id", request.param("pid")), "uid");
            if (resume == null) {
                return Request.fail("简历不存在");
            }
            resume.put("display", request.param("display"));
            return Request.ok("1".equals(request.param("display")) ? "简历已公开" : "简历已保密", null);
        });
        site.register("personal", "shield_company_add", request -> {
            JSONObject member = seeker(request);
            if (member == null) {
                return Request.fail("请先登录");
            }
            String keyword = request.param("comkeyword").trim();
            if (keyword.isEmpty()) {
                return Request.fail("请填写企业关键字");
            }
            JSONArray shields = site.table("shield_companies");
            JSONObject shield = new JSONObject(true);
            shield.put("id", String.valueOf(nextId(shields, "id")));
            shield.put("uid", member.getString("uid"));
            shield.put("comkeyword", keyword);
            shields.add(shield);
            return Request.ok("屏蔽成功", null);
        });

        list(site, "jobs_interview", "interviews", "personal_uid", row -> {
            JSONObject job = Request.find(site.table("jobs"), "id", row.getString("jobs_id"));
            JSONObject company = job == null ? null : Request.find(site.table("companies"), "id", job.getString("company_id"));
            JSONObject item = new JSONObject(true);
            item.put("did", row.getString("did"));
            item.put("jobs_id", row.getString("jobs_id"));
            item.put("interview_time_", time(row.getLongValue("interview_time")));
            item.put("address", row.getString("address"));
            if (job != null) {
                item.put("jobs_name", job.getString("jobs_name"));
                item.put("company_name", job.getString("companyname"));
                item.put("wage_cn", job.getString("wage_cn"));
            }
            item.put("logo", company == null ? "" : company.getString("logo"));
            return item;
        });
        site.register("personal", "personal_interview_detail", request -> {
            JSONObject row = mine(seeker(request), Request.find(site.table("interviews"), "did", request.param("id")), "personal_uid");
            if (row == null) {
                return Request.fail("面试邀请不存在");
            }
            JSONObject job = Request.find(site.table("jobs"), "id", row.getString("jobs_id"));
            JSONObject resume = Request.find(site.table("resumes"), "id", row.getString("resume_id"));
            JSONObject data = new JSONObject(true);
            data.put("did", row.getString("did"));
            data.put("resume_name", resume == null ? "" : resume.getString("fullname_"));
            data.put("jobs_name", job == null ? "" : job.getString("jobs_name"));
            for (String key : new String[]{"interview_time", "address", "contact", "telephone", "notes"}) {
                data.put(key, row.getString(key));
            }
            return Request.ok("", data);
        });
        delete(site, "interview_del", "interviews", "did", "personal_uid");

        list(site, "jobs_apply", "applications", "personal_uid", row -> {
            JSONObject job = Request.find(site.table("jobs"), "id", row.getString("jobs_id"));
            JSONObject item = new JSONObject(true);
            item.put("did", row.getString("did"));
            item.put("jobs_id", row.getString("jobs_id"));
            item.put("company_uid", row.getString("company_uid"));
            item.put("reply_status", row.getIntValue("is_reply") == 0 ? "企业未查看" : "企业已查看");
            if (job != null) {
                item.put("jobs_name", job.getString("jobs_name"));
                item.put("company_id", job.getString("company_id"));
                item.put("company_name", job.getString("companyname"));
                item.put("district_cn", job.getString("district_cn"));
                item.put("company_url", job.getString("company_url"));
                item.put("jobs_url", job.getString("jobs_url"));
            }
            return item;
        });
        delete(site, "jobs_apply_del", "applications", "did", "personal_uid");

        site.register("personal", "attention_me", request -> {
            JSONObject resume = resume(site, request);
            if (resume == null) {
                return Request.fail("请先填写简历");
            }
            JSONArray list = new JSONArray();
            JSONArray rows = site.table("resume_views");
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject row = rows.getJSONObject(i);
                if (!row.getString("resume_id").equals(resume.getString("id"))) {
                    continue;
                }
                JSONObject item = new JSONObject(true);
                item.put("id", row.getString("id"));
                item.put("addtime", row.getString("addtime"));
                JSONObject company = Request.find(site.table("companies"), "uid", row.getString("company_uid"));
                if (company != null) {
                    item.put("company_id", company.getString("id"));
                    for (String key : new String[]{"companyname", "logo", "nature_cn", "district_cn", "scale_cn", "trade_cn"}) {
                        item.put(key, company.getString(key));
                    }
                }
                boolean downloaded = false;
                for (Object d : site.table("resume_downloads")) {
                    JSONObject down = (JSONObject) d;
                    downloaded |= down.getString("resume_id").equals(resume.getString("id")) && down.getString("company_uid").equals(row.getString("company_uid"));
                }
                item.put("hasdown", downloaded ? 1 : 0);
                list.add(item);
            }
            return Request.ok("", request.page(list, "list", PAGE_SIZE));
        });
        site.register("personal", "attention_me_del", request -> {
            JSONObject resume = resume(site, request);
            JSONObject row = Request.find(site.table("resume_views"), "id", request.param("id"));
            if (row == null || resume == null || !resume.getString("id").equals(row.getString("resume_id"))) {
                return Request.fail("删除失败");
            }
            site.table("resume_views").remove(row);
            return Request.ok("删除成功", null);
        });

        list(site, "attention_jobs", "jobs_views", "uid", row -> {
            JSONObject job = Request.find(site.table("jobs"), "id", row.getString("jobs_id"));
            JSONObject item = new JSONObject(true);
            item.put("id", row.getString("id"));
            item.put("uid", row.getString("uid"));
            if (job != null) {
                item.put("jobsid", job.getString("id"));
                item.put("company_uid", job.getString("uid"));
                item.put("status_cn", "1".equals(job.getString("display")) ? "招聘中" : "已暂停");
                item.put("audit", job.getIntValue("audit"));
                for (String key : new String[]{"jobs_name", "companyname", "district_cn", "experience_cn", "education_cn", "wage_cn"}) {
                    item.put(key, job.getString(key));
                }
            }
            return item;
        });
        delete(site, "attention_jobs_del", "jobs_views", "id", "uid");

        list(site, "jobs_favorites", "jobs_favorites", "personal_uid", row -> {
            JSONObject job = Request.find(site.table("jobs"), "id", row.getString("jobs_id"));
            JSONObject item = new JSONObject(true);
            item.put("did", row.getString("did"));
            item.put("personal_uid", row.getString("personal_uid"));
            item.put("jobs_id", row.getString("jobs_id"));
            if (job != null) {
                item.put("company_uid", job.getString("uid"));
                item.put("tag_cn", String.join(",", job.getJSONArray("tag_cn").toJavaList(String.class)));
                for (String key : new String[]{"jobs_name", "companyname", "district_cn", "experience_cn", "education_cn", "wage_cn", "refreshtime", "company_url"}) {
                    item.put(key, job.getString(key));
                }
            }
            return item;
        });
        delete(site, "jobs_favorites_del", "jobs_favorites", "did", "personal_uid");

        list(site, "focus_company", "company_focus", "uid", row -> {
            JSONObject company = Request.find(site.table("companies"), "id", row.getString("company_id"));
            JSONObject item = new JSONObject(true);
            item.put("id", row.getString("company_id"));
            if (company != null) {
                for (String key : new String[]{"companyname", "logo", "address", "scale_cn", "nature_cn", "district_cn"}) {
                    item.put(key, company.getString(key));
                }
            }
            return item;
        });
        // the list answers company ids, and the app deletes by that id
        delete(site, "focus_company_del", "company_focus", "company_id", "uid");

        site.register("PersonalService", "increment", request -> {
            if (resume(site, request) == null) {
                return Request.fail("请先填写简历");
            }
            JSONObject data = new JSONObject(true);
            data.put("service", site.table("personal_services"));
            return Request.ok("", data);
        });
    }

    /** The job seeker in session, or null. */
    static JSONObject seeker(Request request) {
        JSONObject member = request.member();
        return member != null && "2".equals(member.getString("utype")) ? member : null;
    }

    private static JSONObject resume(JobSite site, Request request) {
        JSONObject member = seeker(request);
        return member == null ? null : Request.find(site.table("resumes"), "uid", member.getString("uid"));
    }

    /** The row when it belongs to the member, else null. */
    private static JSONObject mine(JSONObject member, JSONObject row, String ownerKey) {
        return row != null && member != null && member.getString("uid").equals(row.getString(ownerKey)) ? row : null;
    }

    /** A list of the member's rows of a table, newest first, one page at a time; only for a member with a resume. */
    private static void list(JobSite site, String action, String table, String ownerKey, Function<JSONObject, JSONObject> item) {
        site.register("personal", action, request -> {
            JSONObject resume = resume(site, request);
            if (resume == null) {
                return Request.fail("请先填写简历");
            }
            JSONArray list = new JSONArray();
            JSONArray rows = site.table(table);
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (resume.getString("uid").equals(rows.getJSONObject(i).getString(ownerKey))) {
                    list.add(item.apply(rows.getJSONObject(i)));
                }
            }
            return Request.ok("", request.page(list, "list", PAGE_SIZE));
        });
    }

    /** Deletes the member's row named by the id parameter. */
    private static void delete(JobSite site, String action, String table, String idKey, String ownerKey) {
        site.register("personal", action, request -> {
            JSONObject member = seeker(request);
            JSONArray rows = site.table(table);
            JSONObject row = null;
            for (Object o : rows) {
                JSONObject r = (JSONObject) o;
                if (r.getString(idKey).equals(request.param("id")) && mine(member, r, ownerKey) != null) {
                    row = r;
                }
            }
            if (row == null) {
                return Request.fail("删除失败");
            }
            rows.remove(row);
            return Request.ok("删除成功", null);
        });
    }

    /** Share of the resume's fields that are filled in. */
    private static String completePercent(JSONObject resume) {
        String[] keys = {"fullname_", "sex", "age", "major", "district", "experience", "education", "wage", "nature", "tag", "intention_jobs", "photosrc"};
        int filled = 0;
        for (String key : keys) {
            filled += resume.getString(key) == null || resume.getString(key).isEmpty() ? 0 : 1;
        }
        return String.valueOf(filled * 100 / keys.length);
    }

    private static int count(JSONArray rows, String key, String value) {
        int n = 0;
        for (int i = 0; i < rows.size(); i++) {
            n += value.equals(rows.getJSONObject(i).getString(key)) ? 1 : 0;
        }
        return n;
    }

    private static int nextId(JSONArray rows, String key) {
        int max = 0;
        for (int i = 0; i < rows.size(); i++) {
            max = Math.max(max, rows.getJSONObject(i).getIntValue(key));
        }
        return max + 1;
    }

    private static String day(long seconds) {
        return format("yyyy-MM-dd", seconds);
    }

    private static String time(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    private static String format(String pattern, long seconds) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(seconds * 1000));
    }
}
