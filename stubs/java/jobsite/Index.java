/*
 * The job site's replacement: the index controller (app configuration, the home page and its sub-sites).
 */
package jobsite;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Index {
    static void register(JobSite site) {
        site.register("index", "app_config", request -> Request.ok("", site.data().getJSONObject("app_config")));
        site.register("index", "index", request -> home(site));
        // the site's name; a sub-site's own name when the request names it in 74CMSSUBSITE
        site.register("index", "website_name", request -> {
            JSONObject home = site.data().getJSONObject("home");
            JSONObject subsite = Request.find(home.getJSONArray("subsites"), "s_domain", request.header("74CMSSUBSITE"));
            return Request.ok("", subsite == null ? home.getString("website_name") : subsite.getString("s_sitename"));
        });
        site.register("index", "subsite_tpl", request -> Request.ok("", site.data().getJSONObject("home").getJSONArray("subsites")));
        site.register("index", "top_navigation", request -> {
            JSONObject member = request.member();
            if (member == null) {
                return Request.fail("请先登录");
            }
            return Request.ok("", navigation(site, member));
        });
    }

    /** Ads, notices, nav labels, the latest jobs (by refreshtime) and the companies with their open jobs counted. */
    private static JSONObject home(JobSite site) {
        JSONObject home = site.data().getJSONObject("home");
        List<JSONObject> jobs = new ArrayList<>();
        for (int i = 0; i < site.table("jobs").size(); i++) {
            JSONObject job = site.table("jobs").getJSONObject(i);
            if ("1".equals(job.getString("display"))) {
                jobs.add(job);
            }
        }
        jobs.sort((a, b) -> Long.compare(b.getLongValue("refreshtime"), a.getLongValue("refreshtime")));
        List<JSONObject> companies = new ArrayList<>();
        for (int i = 0; i < site.table("companies").size(); i++) {
            JSONObject company = new JSONObject(site.table("companies").getJSONObject(i));
            int count = 0;
            for (JSONObject job : jobs) {
                count += company.getString("id").equals(job.getString("company_id")) ? 1 : 0;
            }
            company.put("jobs_num", String.valueOf(count));
            companies.add(company);
        }
        JSONObject data = new JSONObject(true);
        data.put("ad", home.get("ads"));
        data.put("notice", home.get("notices"));
        data.put("top_navigation", home.get("top_navigation"));
        data.put("subsite_open", home.getJSONArray("subsites").isEmpty() ? "0" : "1");
        data.put("category", site.data().getJSONObject("categories").get("QS_jobtag"));
        data.put("company", page(companies, 6));
        data.put("jobs", page(jobs, 10));
        return Request.ok("", data);
    }

    private static JSONObject page(List<JSONObject> rows, int num) {
        JSONObject page = new JSONObject(true);
        page.put("list", new JSONArray(new ArrayList<Object>(rows.subList(0, Math.min(num, rows.size())))));
        page.put("isfull", rows.size() <= num);
        return page;
    }

    /**
     * Where the home page's nav sends the member: a company without its profile 0 (fill it in), without jobs 1 (post one),
     * else 2 (recommended resumes); a job seeker with a resume 1 (recommended jobs), else 0 (write one).
     */
    private static int navigation(JobSite site, JSONObject member) {
        String uid = member.getString("uid");
        if ("1".equals(member.getString("utype"))) {
            JSONObject company = Request.find(site.table("companies"), "uid", uid);
            if (company == null || company.getString("companyname") == null || company.getString("companyname").isEmpty()) {
                return 0;
            }
            return Request.find(site.table("jobs"), "uid", uid) == null ? 1 : 2;
        }
        return Request.find(site.table("resumes"), "uid", uid) == null ? 0 : 1;
    }
}
