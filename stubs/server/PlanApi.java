// Stand-in for the app's server: study plans with their stages, courses, joined users and the
// users' achievement in them (/appScheme).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Server.obj;
import static server.Server.reply;
import static server.Server.result;

class PlanApi {

    private final Store store;

    PlanApi(Store store) {
        this.store = store;
    }

    void register(Map<String, Server.Route> r) {
        r.put("/appScheme/scheme", this::scheme);
        r.put("/appScheme/getSchemeList", this::schemeList);
        r.put("/appScheme/getMySchemeListPageView", this::mySchemes);
        r.put("/appScheme/crsRelateScheme", this::crsRelateScheme);
        r.put("/appScheme/getSchemeDetail", this::schemeDetail);
        r.put("/appScheme/getUserAchievement", this::achievement);
        r.put("/appScheme/getSchemeStageList", this::stageList);
        r.put("/appScheme/getStageCourseList", this::stageCourses);
        r.put("/appScheme/joinScheme", this::join);
        r.put("/appScheme/quitScheme", this::quit);
    }

    private List<Store.Plan> sortedPlans() {
        List<Store.Plan> plans = new ArrayList<Store.Plan>(store.plans);
        Collections.sort(plans, new Comparator<Store.Plan>() {
            @Override
            public int compare(Store.Plan a, Store.Plan b) {
                return a.sort_index - b.sort_index;
            }
        });
        return plans;
    }

    private List<Store.Course> courses(Store.Plan p) {
        List<Store.Course> list = new ArrayList<Store.Course>();
        for (Store.Stage s : p.stages)
            for (int id : s.courses) {
                Store.Course c = store.course(id);
                if (c != null && !list.contains(c)) list.add(c);
            }
        return list;
    }

    private int totalSeconds(Store.Plan p) {
        int t = 0;
        for (Store.Course c : courses(p)) t += store.totalSeconds(c);
        return t;
    }

    private static boolean joined(Store.Plan p, Store.User u) {
        return u != null && p.joined.contains(u.id);
    }

    /** The user's progress through the plan's videos in percent. */
    private int present(Store.Plan p, Store.User u) {
        int total = totalSeconds(p);
        int done = 0;
        for (Store.Course c : courses(p)) done += store.watchedSeconds(u, c);
        return total == 0 ? 0 : done * 100 / total;
    }

    /** A plan as a PlanListBean row (present = progress, -1 when not joined). */
    private Map<String, Object> planRow(Store.Plan p, Store.User u) {
        boolean j = joined(p, u);
        return obj("id", p.id, "img_url", p.img_url, "present", j ? present(p, u) : -1,
                "joinNum", p.join_base + p.joined.size(), "total_lesson", Store.minutes(totalSeconds(p)) + "钟",
                "name", p.name, "isJoin", j ? 1 : 0, "course_count", courses(p).size());
    }

    private Object scheme(Server.Req q) {
        List<Object> rows = new ArrayList<Object>();
        for (Store.Plan p : sortedPlans()) rows.add(obj("id", p.id, "img_url", p.img_url, "name", p.name));
        return result(rows);
    }

    /** currentpage/maxresult paging. */
    private Object schemeList(Server.Req q) {
        List<Object> rows = new ArrayList<Object>();
        for (Store.Plan p : Store.page(sortedPlans(), q.num("currentpage", 1), q.num("maxresult", 10))) {
            rows.add(planRow(p, q.user()));
        }
        return CourseApi.list("records", rows);
    }

    private Object mySchemes(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        List<Store.Plan> mine = new ArrayList<Store.Plan>();
        for (Store.Plan p : sortedPlans()) if (joined(p, u)) mine.add(p);
        List<Object> rows = new ArrayList<Object>();
        for (Store.Plan p : Store.page(mine, q.num("currentpage", 1), q.num("maxresult", 10))) {
            rows.add(planRow(p, u));
        }
        return CourseApi.list("records", rows);
    }

    /** The plans that hold the course (may be empty). */
    private Object crsRelateScheme(Server.Req q) {
        Store.Course c = store.course(q.num("crsId", 0));
        if (c == null) return reply(0, "课程不存在");
        List<Object> rows = new ArrayList<Object>();
        for (Store.Plan p : sortedPlans()) if (courses(p).contains(c)) rows.add(planRow(p, q.user()));
        return result(rows);
    }

    /** isJoin "1" joined, "0" not joined, "2" not logged in. */
    private Object schemeDetail(Server.Req q) {
        Store.Plan p = store.plan(q.num("schemeId", 0));
        if (p == null) return reply(0, "学习方案不存在");
        Store.User u = q.user();
        String isJoin = u == null ? "2" : joined(p, u) ? "1" : "0";
        Map<String, Object> r = obj("id", p.id, "name", p.name, "en_name", p.en_name, "img_url", p.img_url,
                "countNum", courses(p).size(), "joinNum", p.join_base + p.joined.size(),
                "totalTime", Store.minutes(totalSeconds(p)) + "钟", "visable_sort_index", p.sort_index,
                "recommendation", p.recommendation, "label", p.label, "sort_index", p.sort_index,
                "prospect", p.prospect, "isJoin", isJoin, "is_visable_index", 1, "statgeNum", p.stages.size(),
                "status", 1);
        r.putAll(achievementOf(p, u));
        return result(r);
    }

    /** present %, sections in the plan, sections finished, minutes watched (0s when not joined). */
    private Map<String, Object> achievementOf(Store.Plan p, Store.User u) {
        boolean j = joined(p, u);
        int sections = 0, done = 0, seconds = 0;
        for (Store.Course c : courses(p)) {
            for (Store.Chapter ch : c.chapters)
                for (Store.Section s : ch.sections) {
                    sections++;
                    boolean finished = j && !s.videos.isEmpty();
                    for (Store.Video v : s.videos) {
                        Store.Progress pr = j ? store.progress(u.id, v.id) : null;
                        if (pr == null || pr.percent < 100) finished = false;
                    }
                    if (finished) done++;
                }
            if (j) seconds += store.watchedSeconds(u, c);
        }
        return obj("present", j ? present(p, u) : 0, "totalSection", sections,
                "alrTotalSection", done, "alrStudyTime", seconds / 60);
    }

    private Object achievement(Server.Req q) {
        Store.Plan p = store.plan(q.num("schemeId", 0));
        Store.User u = q.user();
        if (u == null) return reply(2, "请先登录");
        if (p == null || !joined(p, u)) return reply(0, "未加入该学习方案");
        return result(achievementOf(p, u));
    }

    private Object stageList(Server.Req q) {
        Store.Plan p = store.plan(q.num("schemeId", 0));
        if (p == null) return reply(0, "学习方案不存在");
        List<Object> rows = new ArrayList<Object>();
        for (Store.Stage s : p.stages) {
            rows.add(obj("id", s.id, "name", s.name, "introduction", s.introduction, "list", new ArrayList<Object>()));
        }
        return result(rows);
    }

    /** A stage's courses as StageCourseBean rows (present = the user's progress %, -1 none). */
    private Object stageCourses(Server.Req q) {
        int id = q.num("stageId", 0);
        Store.User u = q.user();
        for (Store.Plan p : store.plans)
            for (Store.Stage s : p.stages) {
                if (s.id != id) continue;
                List<Object> rows = new ArrayList<Object>();
                for (int cid : s.courses) {
                    Store.Course c = store.course(cid);
                    if (c == null) continue;
                    Store.Progress last = u == null ? null : store.lastProgress(u, c);
                    Store.Chapter ch = last == null ? null : store.chapterOfSection(c, last.sec_id);
                    rows.add(obj("id", c.crs_code, "name", c.crs_name, "cover_img_url", c.cover_img_url,
                            "learnNum", store.learners(c), "present", store.coursePercent(u, c),
                            "currSecId", last == null ? "" : last.sec_id + "", "currChapId", ch == null ? "" : ch.id + "",
                            "crs_introduction", c.introduction, "cost", Store.price(c.price),
                            "totalTime", Store.minutes(store.totalSeconds(c)) + "钟",
                            "isJoin", CourseApi.collected(u, c) ? "1" : "0"));
                }
                return result(rows);
            }
        return reply(0, "阶段不存在");
    }

    private Object join(Server.Req q) {
        Store.Plan p = store.plan(q.num("schemeId", 0));
        Store.User u = q.user();
        if (u == null) return reply(2, "请先登录");
        if (p == null) return reply(0, "学习方案不存在");
        if (joined(p, u)) return reply(0, "已加入");
        p.joined.add(u.id);
        return reply(1, "加入成功");
    }

    private Object quit(Server.Req q) {
        Store.Plan p = store.plan(q.num("schemeId", 0));
        Store.User u = q.user();
        if (u == null) return reply(2, "请先登录");
        if (p == null || !joined(p, u)) return reply(0, "未加入该学习方案");
        p.joined.remove(Integer.valueOf(u.id));
        return reply(1, "退出成功");
    }
}
