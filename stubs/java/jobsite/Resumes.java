/*
 * The job site's replacement: the resume search (resume_list) and an enterprise member's resume favourites (AjaxCompany resume_favor).
 */
package jobsite;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Resumes {
    /** Resumes on one page of resume_list. */
    static final int PAGE = 3;

    static void register(JobSite site) {
        site.register("resume", "resume_list", request -> list(site, request));
        site.register("ajaxcompany", "resume_favor", request -> favor(site, request));
    }

    /** The public resumes that every filter sent lets through, the top ones first, then the latest refreshed; one page of them. */
    private static Object list(JobSite site, Request request) {
        List<JSONObject> found = new ArrayList<>();
        String key = request.param("key");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < site.table("resumes").size(); i++) {
            JSONObject resume = site.table("resumes").getJSONObject(i);
            boolean match = "1".equals(resume.getString("display"))
                    && (resume.getString("fullname_").contains(key) || resume.getString("intention_jobs").contains(key))
                    && is(resume.getString("district"), request.param("citycategory"));
            for (String field : new String[]{"experience", "education", "sex", "age", "major", "wage"}) {
                match &= is(resume.getString(field), request.param(field));
            }
            String tag = request.param("tag");
            match &= tag.isEmpty() || Arrays.asList(resume.getString("tag").split(",")).contains(tag);
            String settr = request.param("settr");
            match &= settr.isEmpty() || settr.equals("0") || resume.getLongValue("refreshtime") >= now - Long.parseLong(settr) * 86400;
            if (match) {
                found.add(resume);
            }
        }
        found.sort(Comparator.comparing((JSONObject r) -> -r.getIntValue("stick")).thenComparing(r -> -r.getLongValue("refreshtime")));
        return Request.ok("", request.page(found, "resume", PAGE));
    }

    /** A filter lets a value through when it is not sent, is 0 (不限) or is that value. */
    private static boolean is(String value, String filter) {
        return filter.isEmpty() || filter.equals("0") || filter.equals(value);
    }

    /** Saves the resume to the enterprise member's favourites, or takes it out when it is there. */
    private static Object favor(JobSite site, Request request) {
        JSONObject member = request.member();
        if (member == null || !"1".equals(member.getString("utype"))) {
            return Request.fail(member == null ? "请先登录" : "请切换企业会员");
        }
        String rid = request.param("rid");
        if (Request.find(site.table("resumes"), "id", rid) == null) {
            return Request.fail("简历不存在");
        }
        JSONArray favorites = site.table("resume_favorites");
        int did = 0;
        for (int i = 0; i < favorites.size(); i++) {
            JSONObject row = favorites.getJSONObject(i);
            if (row.getString("company_uid").equals(member.getString("uid")) && row.getString("resume_id").equals(rid)) {
                favorites.remove(i);
                return Request.ok("已取消收藏！", null);
            }
            did = Math.max(did, row.getIntValue("did"));
        }
        JSONObject row = new JSONObject(true);
        row.put("did", String.valueOf(did + 1));
        row.put("company_uid", member.getString("uid"));
        row.put("resume_id", rid);
        row.put("favorites_addtime", String.valueOf(System.currentTimeMillis() / 1000));
        favorites.add(row);
        return Request.ok("收藏成功！", null);
    }
}
