/*
 * The job site's replacement: the index controller (app configuration).
 */
package jobsite;

public class Index {
    static void register(JobSite site) {
        site.register("index", "app_config", request -> Request.ok("", site.data().getJSONObject("app_config")));
    }
}
