// Stand-in for the app's server: courses, categories, catalogues, comments and scores,
// collections, learning progress and hot search words (/course).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Server.obj;
import static server.Server.reply;
import static server.Server.result;

class CourseApi {

    private final Store store;

    CourseApi(Store store) {
        this.store = store;
    }

    void register(Map<String, Server.Route> r) {
        r.put("/course/course_list", this::courseList);
        r.put("/course/course_category", this::courseCategory);
        r.put("/course/getHotSearchWord", this::hotSearchWord);
        r.put("/course/course_detail", this::courseDetail);
        r.put("/course/course_catalog", this::courseCatalog);
        r.put("/course/addClick", this::addClick);
        r.put("/course/collection", this::collection);
        r.put("/course/cancel_collection", this::cancelCollection);
        r.put("/course/getCrsScore", this::getCrsScore);
        r.put("/course/setCrsScore", this::setCrsScore);
        r.put("/course/setAppCrsComment", this::setComment);
        r.put("/course/appCrsCommentList", this::commentList);
        r.put("/course/updateProgressTimely", this::updateProgress);
        r.put("/course/learnRecord", this::learnRecord);
        r.put("/course/myCollection", this::myCollection);
    }

    /** A list reply: code 1 with rows, or 3 ("no data") with an empty list when the page is empty. */
    static Map<String, Object> list(String key, List<?> rows) {
        if (rows.isEmpty()) {
            return obj("code", 3, "msg", "暂无数据", "result", obj(key, rows));
        }
        return result(obj(key, rows));
    }

    static boolean collected(Store.User u, Store.Course c) {
        return u != null && u.collected.contains(c.crs_code);
    }

    /** A course as a CourseBean row. */
    Map<String, Object> courseRow(Store.Course c, Store.User u) {
        return obj("crs_code", c.crs_code, "crs_name", c.crs_name, "cover_img_url", c.cover_img_url,
                "isJoin", collected(u, c) ? "1" : "0", "time", Store.minutes(store.totalSeconds(c)) + "钟",
                "seenums", c.clicks + "", "cost", Store.price(c.price), "level", c.level,
                "score", store.score(c), "crs_introduction", c.introduction);
    }

    /** start/size paging; catId (any level, 0 all), sort 1 new 2 score 3 hot, diff -1/0/1/2, price 0/1 free/2 paid, inputText. */
    private Object courseList(Server.Req q) {
        final int catId = q.num("catId", 0);
        final int sort = q.num("sort", 1);
        int diff = q.num("diff", -1);
        int price = q.num("price", 0);
        String text = q.str("inputText").toLowerCase();
        List<Store.Course> found = new ArrayList<Store.Course>();
        for (Store.Course c : store.courses) {
            if (catId != 0 && !store.categoryPath(c.cat).contains(catId)) continue;
            if (diff >= 0 && c.level != diff) continue;
            if (price == 1 && c.price != 0) continue;
            if (price == 2 && c.price == 0) continue;
            if (!text.isEmpty() && !(c.crs_name.toLowerCase().contains(text)
                    || store.categoryName(c.cat).toLowerCase().contains(text)
                    || c.teacher.real_name.toLowerCase().contains(text)
                    || c.introduction.toLowerCase().contains(text))) continue;
            found.add(c);
        }
        if (!text.isEmpty() && q.num("start", 1) == 1) {
            countSearch(q.str("inputText"));
        }
        Collections.sort(found, new Comparator<Store.Course>() {
            @Override
            public int compare(Store.Course a, Store.Course b) {
                int d;
                if (sort == 2) d = store.score(b) - store.score(a);
                else if (sort == 3) d = b.clicks - a.clicks;
                else d = b.created.compareTo(a.created);
                return d != 0 ? d : a.crs_code - b.crs_code;
            }
        });
        List<Object> rows = new ArrayList<Object>();
        for (Store.Course c : Store.page(found, q.num("start", 1), q.num("size", 10))) {
            rows.add(courseRow(c, q.user()));
        }
        return list("resultList", rows);
    }

    /** A search counts towards the hot words. */
    private void countSearch(String word) {
        for (Store.HotWord w : store.hotWords) {
            if (w.word.equalsIgnoreCase(word)) {
                w.count++;
                return;
            }
        }
        Store.HotWord w = new Store.HotWord();
        w.word = word;
        w.count = 1;
        store.hotWords.add(w);
    }

    /** The eight words searched most. */
    private Object hotSearchWord(Server.Req q) {
        List<Store.HotWord> words = new ArrayList<Store.HotWord>(store.hotWords);
        Collections.sort(words, new Comparator<Store.HotWord>() {
            @Override
            public int compare(Store.HotWord a, Store.HotWord b) {
                return b.count - a.count;
            }
        });
        List<Object> rows = new ArrayList<Object>();
        for (Store.HotWord w : words.subList(0, Math.min(8, words.size()))) {
            rows.add(obj("word", w.word));
        }
        return result(rows);
    }

    private Object courseCategory(Server.Req q) {
        List<Object> ones = new ArrayList<Object>();
        for (Store.Category one : store.categories) {
            List<Object> twos = new ArrayList<Object>();
            for (Store.Category two : one.two) {
                List<Object> threes = new ArrayList<Object>();
                for (Store.Category three : two.three) {
                    threes.add(obj("id", three.id, "name", three.name));
                }
                twos.add(obj("id", two.id, "name", two.name, "three", threes));
            }
            ones.add(obj("id", one.id, "name", one.name, "tone", one.tone, "icon", one.icon, "two", twos));
        }
        return result(obj("one", ones));
    }

    private Object courseDetail(Server.Req q) {
        Store.Course c = store.course(q.num("id", 0));
        if (c == null) return reply(0, "课程不存在");
        Map<String, Object> detail = obj("learnCount", store.learners(c) + "",
                "total_lesson", Store.minutes(store.totalSeconds(c)), "LEVEL", c.level, "schName", c.sch_name,
                "score", store.score(c), "score_num", store.scoreCount(c) + "", "crs_details", c.details);
        Map<String, Object> teacher = obj("real_name", c.teacher.real_name,
                "short_comments", c.teacher.short_comments, "avatar_url", c.teacher.avatar_url);
        return result(obj("courseDetail", detail, "mainTeacher", teacher));
    }

    /** Chapters, sections and videos; url_list = the videos the user has watched to the end. */
    private Object courseCatalog(Server.Req q) {
        Store.Course c = store.course(q.num("id", 0));
        if (c == null) return reply(0, "课程不存在");
        Store.User u = q.user();
        List<Object> chapters = new ArrayList<Object>();
        List<Object> watched = new ArrayList<Object>();
        int index = 0;
        for (Store.Chapter ch : c.chapters) {
            List<Object> leaf = new ArrayList<Object>();
            for (Store.Section s : ch.sections) {
                List<Object> comps = new ArrayList<Object>();
                for (Store.Video v : s.videos) {
                    comps.add(obj("id", v.id, "name", v.name, "url", v.url, "duration", v.duration, "size", v.size));
                    Store.Progress p = u == null ? null : store.progress(u.id, v.id);
                    if (p != null && p.percent >= 100) watched.add(obj("url", v.url));
                }
                leaf.add(obj("secId", s.id, "secName", s.name, "components", comps));
            }
            chapters.add(obj("chpId", ch.id, "chpName", ch.name, "chpSortIndex", ++index, "leaf", leaf));
        }
        return obj("code", 1, "msg", "success", "crs_name", c.crs_name, "result", chapters, "url_list", watched);
    }

    private Store.Course courseOfVideo(int videoId) {
        for (Store.Course c : store.courses)
            for (Store.Video v : store.videos(c)) if (v.id == videoId) return c;
        return null;
    }

    private Object addClick(Server.Req q) {
        Store.Course c = courseOfVideo(q.num("cmptId", 0));
        if (c == null) return reply(0, "视频不存在");
        c.clicks++;
        return reply(1, "success");
    }

    private Object collection(Server.Req q) {
        Store.User u = q.user();
        Store.Course c = store.course(q.num("crs_id", 0));
        if (u == null) return reply(0, "请先登录");
        if (c == null) return reply(2, "课程不存在");
        if (!u.collected.contains(c.crs_code)) u.collected.add(c.crs_code);
        return reply(1, "已收藏");
    }

    private Object cancelCollection(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        if (!u.collected.remove(Integer.valueOf(q.num("crs_id", 0)))) return reply(2, "未收藏");
        return reply(1, "取消成功");
    }

    /** The user's own score of the course (0 = not rated yet); code 0 when not logged in. */
    private Object getCrsScore(Server.Req q) {
        Store.User u = q.user();
        Store.Course c = store.course(q.num("crsId", 0));
        if (u == null) return reply(0, "请先登录");
        if (c == null) return reply(2, "课程不存在");
        Integer s = c.scores.get(u.id);
        return result(s == null ? 0 : s);
    }

    private Object setCrsScore(Server.Req q) {
        Store.User u = q.user();
        Store.Course c = store.course(q.num("crsId", 0));
        int score = q.num("score", -1);
        if (u == null) return reply(0, "请先登录");
        if (c == null || score < 0 || score > 10) return reply(2, "参数错误");
        c.scores.put(u.id, score);
        return reply(1, "评分成功");
    }

    /** code 1 saved, 0 failed, 2 not logged in; flag "1" posts it anonymously. */
    private Object setComment(Server.Req q) {
        Store.User u = q.user();
        Store.Course c = store.course(q.num("crsId", 0));
        String text = q.str("commentText");
        if (u == null) return reply(2, "请重新登录");
        if (c == null || text.isEmpty() || text.length() > 140) return reply(0, "评论失败");
        Store.Comment m = new Store.Comment();
        m.crs_id = c.crs_code;
        m.usr_id = u.id;
        m.avatar = q.str("avatar").isEmpty() ? u.avatar_url : q.str("avatar");
        m.content = text;
        m.flag = q.str("flag");
        m.time = Store.now();
        store.comments.add(m);
        return reply(1, "评论成功");
    }

    /** Newest first; start/size paging. */
    private Object commentList(Server.Req q) {
        int crs = q.num("crsId", 0);
        List<Store.Comment> found = new ArrayList<Store.Comment>();
        for (Store.Comment m : Store.reversed(store.comments)) if (m.crs_id == crs) found.add(m);
        Collections.sort(found, new Comparator<Store.Comment>() {
            @Override
            public int compare(Store.Comment a, Store.Comment b) {
                return b.time.compareTo(a.time);
            }
        });
        List<Object> rows = new ArrayList<Object>();
        for (Store.Comment m : Store.page(found, q.num("start", 1), q.num("size", 10))) {
            Store.User u = store.userById(m.usr_id);
            String nick = "1".equals(m.flag) ? "匿名用户" : u != null ? u.nick_name : m.nick;
            rows.add(obj("usr_nick", nick, "usr_avatar", m.avatar,
                    "comment_content", m.content, "comment_time", m.time));
        }
        return list("resultList", rows);
    }

    /** Keeps the furthest percent the user reached on the video, and when. */
    private Object updateProgress(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        Store.Course c = store.course(q.num("crs_id", 0));
        int cmpt = q.num("cmpt_id", 0);
        if (c == null || courseOfVideo(cmpt) != c) return reply(2, "参数错误");
        int percent = Math.max(0, Math.min(100, q.num("percent", 0)));
        Store.Progress p = store.progress(u.id, cmpt);
        if (p == null) {
            p = new Store.Progress();
            p.usr_id = u.id;
            p.crs_id = c.crs_code;
            p.cmpt_id = cmpt;
            store.progress.add(p);
        }
        p.sec_id = q.num("sec_id", 0);
        p.percent = Math.max(p.percent, percent);
        p.uuid = q.str("uuid");
        p.time = Store.now();
        return reply(1, "success");
    }

    /** A course as a CourseStudyBean row: where the user got to and how far. */
    private Map<String, Object> studyRow(Store.Course c, Store.User u) {
        Store.Progress last = store.lastProgress(u, c);
        Store.Section s = last == null ? null : store.section(c, last.sec_id);
        Store.Chapter ch = last == null ? null : store.chapterOfSection(c, last.sec_id);
        int percent = store.coursePercent(u, c);
        return obj("crs_id", c.crs_code, "crs_name", c.crs_name, "cover_img_url", c.cover_img_url,
                "isJoin", collected(u, c) ? 1 : 0, "chp_id", ch == null ? 0 : ch.id, "sec_id", s == null ? 0 : s.id,
                "sec_name", s == null ? "" : s.name, "operation_time", last == null ? "" : last.time,
                "progress", Math.max(0, percent) + "", "name", c.teacher.real_name, "hasBought", c.price == 0);
    }

    /** Courses the user has watched, latest first; start/size paging. */
    private Object learnRecord(Server.Req q) {
        final Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        List<Store.Course> found = new ArrayList<Store.Course>();
        for (Store.Course c : store.courses) if (store.lastProgress(u, c) != null) found.add(c);
        Collections.sort(found, new Comparator<Store.Course>() {
            @Override
            public int compare(Store.Course a, Store.Course b) {
                return store.lastProgress(u, b).time.compareTo(store.lastProgress(u, a).time);
            }
        });
        List<Object> rows = new ArrayList<Object>();
        for (Store.Course c : Store.page(found, q.num("start", 1), q.num("size", 10))) {
            rows.add(studyRow(c, u));
        }
        return list("resultList", rows);
    }

    /** Collected courses, latest first; currentpage/maxresult paging. */
    private Object myCollection(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        List<Object> rows = new ArrayList<Object>();
        for (Integer id : Store.page(Store.reversed(u.collected), q.num("currentpage", 1), q.num("maxresult", 10))) {
            Store.Course c = store.course(id);
            if (c != null) rows.add(studyRow(c, u));
        }
        return list("records", rows);
    }
}
