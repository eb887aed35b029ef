/*
 * The job site's replacement: job fairs (the list, newest first) and a company's booth bookings.
 */
package jobsite;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Fairs {
    static final int PAGE_SIZE = 5;

    static void register(JobSite site) {
        site.register("jobfair", "jobfair_list", request -> {
            long now = System.currentTimeMillis() / 1000;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject fair : newestFirst(site.table("jobfairs"), "holddate_start")) {
                JSONObject row = new JSONObject(true);
                for (String key : new String[]{"id", "title", "address", "holddate_start", "holddate_end"}) {
                    row.put(key, fair.get(key));
                }
                String page = "index.php?m=appapi&c=Jobfair&a=";
                row.put("url", page + "show&id=" + fair.getString("id"));
                row.put("exhibitorsurl", page + "comlist&id=" + fair.getString("id"));
                row.put("booth_url", page + "reserve&id=" + fair.getString("id"));
                // booths can be booked while booking is open and the fair has not begun
                row.put("predetermined_ok", "1".equals(fair.getString("predetermined_status")) && fair.getLongValue("holddate_start") > now ? 1 : 0);
                list.add(row);
            }
            return Request.ok("", request.page(list, "list", PAGE_SIZE));
        });
        site.register("company", "jobfair_enact", request -> {
            JSONObject member = request.member();
            if (member == null || !"1".equals(member.getString("utype"))) {
                return Request.fail("请登录企业会员");
            }
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject booking : newestFirst(site.table("jobfair_exhibitors"), "eaddtime")) {
                if (member.getString("uid").equals(booking.getString("uid"))) {
                    JSONObject row = new JSONObject(true);
                    for (String key : new String[]{"id", "jobfair_id", "position", "eaddtime", "audit"}) {
                        row.put(key, booking.get(key));
                    }
                    row.put("jobfair_title", Request.find(site.table("jobfairs"), "id", booking.get("jobfair_id")).getString("title"));
                    list.add(row);
                }
            }
            return Request.ok("", request.page(list, "list", PAGE_SIZE));
        });
    }

    private static List<JSONObject> newestFirst(JSONArray rows, String key) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            list.add(rows.getJSONObject(i));
        }
        list.sort((a, b) -> Long.compare(b.getLongValue(key), a.getLongValue(key)));
        return list;
    }
}
