/*
 * The job site's replacement: job and company search, categories, recommendations,
 * the favourite and follow toggles of the detail pages and their share links.
 */
package jobsite;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public class Jobs {
    /** Rows per page when the app sends no num. */
    static final int PAGE = 5;

    static void register(JobSite site) {
        site.register("jobs", "jobs_list", request -> {
            JSONArray rows = new JSONArray();
            for (int i = 0; i < site.table("jobs").size(); i++) {
                JSONObject job = site.table("jobs").getJSONObject(i);
                if (matches(site, request, job)) {
                    rows.add(job);
                }
            }
            return rows.isEmpty() ? Request.fail("没有找到符合条件的职位") : page(request, rows, "jobs");
        });
        site.register("jobs", "company_jobs_index", request -> {
            JSONArray rows = new JSONArray();
            for (int i = 0; i < site.table("companies").size(); i++) {
                JSONObject company = site.table("companies").getJSONObject(i);
                JSONObject row = withJobs(site, company);
                if (row != null && contains(company, "companyname", request.param("key"))
                        && same(request, company, "scale", "nature", "trade")
                        && (!given(request.param("citycategory")) || inDistrict(site, company.getString("district"), request.param("citycategory")))) {
                    rows.add(row);
                }
            }
            return rows.isEmpty() ? Request.fail("没有找到符合条件的企业") : page(request, rows, "company");
        });
        site.register("category", "getcategory", request -> {
            JSONObject data = new JSONObject(true);
            for (String alias : request.param("alias").split(",")) {
                Object category = site.data().getJSONObject("categories").get(alias.trim());
                if (category == null) {
                    return Request.fail("没有这个分类：" + alias);
                }
                data.put(alias.trim(), category);
            }
            return Request.ok("", data);
        });
        // recommendations from the same city as the member's resume (or company); both under data.resume
        site.register("personal", "ajax_get_interest_jobs", request -> {
            JSONObject member = request.member();
            JSONObject resume = member == null ? null : Request.find(site.table("resumes"), "uid", member.getString("uid"));
            if (resume == null) {
                return Request.fail(member == null ? "请先登录" : "请先填写简历");
            }
            return page(request, sameCity(site, site.table("jobs"), resume.getString("district")), "resume");
        });
        site.register("company", "ajax_get_interest_resume", request -> {
            JSONObject member = request.member();
            JSONObject company = member == null ? null : Request.find(site.table("companies"), "uid", member.getString("uid"));
            if (company == null) {
                return Request.fail(member == null ? "请先登录" : "请先完善企业资料");
            }
            return page(request, sameCity(site, site.table("resumes"), company.getString("district")), "resume");
        });
        site.register("personal", "check_favor", request -> check(request, site.table("jobs_favorites"), "personal_uid", "jobs_id", request.param("jobs_id")));
        site.register("personal", "check_focus", request -> check(request, site.table("company_focus"), "uid", "company_id", request.param("id")));
        site.register("ajaxpersonal", "jobs_favorites", request -> toggle(site, request, "jobs", "jobs_favorites", "did", "personal_uid", "jobs_id", request.param("jid")));
        site.register("ajaxpersonal", "company_focus", request -> toggle(site, request, "companies", "company_focus", "id", "uid", "company_id", request.param("company_id")));
        site.register("ajaxcommon", "url_change_mobile", request -> {
            String type = request.param("type");
            String table = type.equals("job") ? "jobs" : type.equals("company") ? "companies" : type.equals("resume") ? "resumes" : null;
            if (request.param("id").isEmpty() || table != null && Request.find(site.table(table), "id", request.param("id")) == null) {
                return Request.fail("信息不存在");
            }
            return Request.ok("", "https://m.jobsite.example/" + type + "/" + request.param("id") + ".html");
        });
    }

    /** A shown job that every filter the app sent lets through; range (km) counts from lat/lng when they are sent. */
    private static boolean matches(JobSite site, Request request, JSONObject job) {
        String tag = request.param("jobtag");
        String city = request.param("citycategory");
        String range = request.param("range");
        if (!contains(job, "jobs_name", request.param("key")) && !contains(job, "companyname", request.param("key"))
                || !same(request, job, "wage", "trade", "nature", "education", "experience")
                || given(tag) && !Arrays.asList(job.getString("jobtag").split(",")).contains(tag)
                || given(city) && !inDistrict(site, job.getString("district"), city)) {
            return false;
        }
        if (given(range) && !request.param("lat").isEmpty() && !request.param("lng").isEmpty()
                && km(Double.parseDouble(request.param("lat")), Double.parseDouble(request.param("lng")),
                job.getDoubleValue("lat"), job.getDoubleValue("lng")) > Double.parseDouble(range)) {
            return false;
        }
        return "1".equals(job.getString("display"));
    }

    /** A filter value that narrows: "" and "0" (不限) don't. */
    private static boolean given(String value) {
        return !value.isEmpty() && !value.equals("0");
    }

    private static boolean contains(JSONObject row, String field, String key) {
        return key.isEmpty() || row.getString(field).contains(key);
    }

    private static boolean same(Request request, JSONObject row, String... fields) {
        for (String field : fields) {
            if (given(request.param(field)) && !request.param(field).equals(row.getString(field))) {
                return false;
            }
        }
        return true;
    }

    /** Whether the district is the wanted one or lies inside it (QS_district: parent id -> district id -> district). */
    private static boolean inDistrict(JobSite site, String district, String wanted) {
        if (wanted.equals(district)) {
            return true;
        }
        for (Object level : site.data().getJSONObject("categories").getJSONObject("QS_district").values()) {
            JSONObject found = ((JSONObject) level).getJSONObject(district);
            if (found != null) {
                return inDistrict(site, found.getString("parentid"), wanted);
            }
        }
        return false;
    }

    /** The top-level district (city) a district lies in. */
    private static String city(JobSite site, String district) {
        for (Object level : site.data().getJSONObject("categories").getJSONObject("QS_district").values()) {
            JSONObject found = ((JSONObject) level).getJSONObject(district);
            if (found != null && !"0".equals(found.getString("parentid"))) {
                return city(site, found.getString("parentid"));
            }
        }
        return district;
    }

    private static JSONArray sameCity(JobSite site, JSONArray rows, String district) {
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if ("1".equals(row.getString("display")) && inDistrict(site, row.getString("district"), city(site, district))) {
                found.add(row);
            }
        }
        return found;
    }

    /** The company with its number of shown jobs and its latest job; null when it shows none. */
    private static JSONObject withJobs(JobSite site, JSONObject company) {
        JSONObject row = null;
        int count = 0;
        for (int i = 0; i < site.table("jobs").size(); i++) {
            JSONObject job = site.table("jobs").getJSONObject(i);
            if (company.getString("id").equals(job.getString("company_id")) && "1".equals(job.getString("display"))) {
                if (row == null) {
                    row = new JSONObject(true);
                    row.putAll(company);
                    row.put("hot_job_name", job.getString("jobs_name"));
                    row.put("hot_job_tag_cn", String.join(" ", job.getJSONArray("tag_cn").toJavaList(String.class)));
                }
                count++;
            }
        }
        if (row != null) {
            row.put("jobs_num", String.valueOf(count));
        }
        return row;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** One page (page, num) of the rows under data.<key>, with isfull. */
    private static JSONObject page(Request request, List<Object> rows, String key) {
        int num = request.param("num").isEmpty() ? PAGE : Integer.parseInt(request.param("num"));
        int page = request.param("page").isEmpty() ? 1 : Math.max(1, Integer.parseInt(request.param("page")));
        JSONObject data = new JSONObject(true);
        data.put(key, new JSONArray(rows.subList(Math.min(rows.size(), (page - 1) * num), Math.min(rows.size(), page * num))));
        data.put("isfull", page * num >= rows.size());
        return Request.ok("", data);
    }

    /** The member's row of a favourites table for the item, or null. */
    private static JSONObject mine(JSONArray rows, String uidKey, JSONObject member, String idKey, String id) {
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (member.getString("uid").equals(row.getString(uidKey)) && id.equals(row.getString(idKey))) {
                return row;
            }
        }
        return null;
    }

    /** data 1 when the member has the item in the table, else 0. */
    private static Object check(Request request, JSONArray rows, String uidKey, String idKey, String id) {
        JSONObject member = request.member();
        if (member == null) {
            return Request.fail("请先登录");
        }
        return Request.ok("", mine(rows, uidKey, member, idKey, id) == null ? 0 : 1);
    }

    /** A job seeker's favourite (or follow): added when absent, removed when present. */
    private static Object toggle(JobSite site, Request request, String items, String table, String key, String uidKey, String idKey, String id) {
        JSONObject member = request.member();
        if (member == null) {
            return Request.fail("请先登录");
        }
        if (!"2".equals(member.getString("utype"))) {
            return Request.fail("请切换个人会员");
        }
        if (Request.find(site.table(items), "id", id) == null) {
            return Request.fail("信息不存在");
        }
        JSONArray rows = site.table(table);
        JSONObject row = mine(rows, uidKey, member, idKey, id);
        if (row != null) {
            rows.remove(row);
            return Request.ok("已取消收藏！", null);
        }
        int next = 1;
        for (int i = 0; i < rows.size(); i++) {
            next = Math.max(next, rows.getJSONObject(i).getIntValue(key) + 1);
        }
        row = new JSONObject(true);
        row.put(key, String.valueOf(next));
        row.put(uidKey, member.getString("uid"));
        row.put(idKey, id);
        row.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        rows.add(row);
        return Request.ok("收藏成功！", null);
    }
}
