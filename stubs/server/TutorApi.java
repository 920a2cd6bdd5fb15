// Stand-in for the app's server: careers, regions, tutors and their recruitment settings,
// applications to become a tutor, students' applications to tutors (applying, the tutor's answers,
// finishing with a rating) and their comments, and the "my" page summary (/career, /region, /tutor,
// /tutorTeacher, /personal).
package server;

import com.tencent.mm.sdk.modelpay.WXPayStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Server.obj;
import static server.Server.reply;
import static server.Server.result;

class TutorApi {

    private final Store store;

    TutorApi(Store store) {
        this.store = store;
    }

    void register(Map<String, Server.Route> r) {
        r.put("/career/getCareers", this::careers);
        r.put("/career/getAllCareers", this::allCareers);
        r.put("/region/getRegions", this::regions);
        r.put("/tutor/getRecommendTutors", this::recommendTutors);
        r.put("/tutor/getTutors", this::tutors);
        r.put("/tutor/isPhoneApplyfor", this::isPhoneApplyfor);
        r.put("/tutor/apply", this::apply);
        r.put("/tutor/uploadCard", this::uploadCard);
        r.put("/tutor/list", this::myTutors);
        r.put("/tutor/getTutorDetail", this::tutorDetail);
        r.put("/tutor/applyTutor", this::applyTutor);
        r.put("/tutor/myApplies", this::myApplies);
        r.put("/tutor/getApplyDetail", this::applyDetail);
        r.put("/tutorTeacher/myStudents", this::myStudents);
        r.put("/tutorTeacher/studentApplies", this::studentApplies);
        r.put("/tutorTeacher/acceptApply", this::acceptApply);
        r.put("/tutorTeacher/refuseApply", this::refuseApply);
        r.put("/tutorTeacher/finishApply", this::finishApply);
        r.put("/tutorTeacher/commentStudent", this::commentStudent);
        r.put("/tutorTeacher/tutorStatus", this::tutorStatus);
        r.put("/tutorTeacher/tutorConfig", this::tutorConfig);
        r.put("/tutorTeacher/getApprenticeSettings", this::getSettings);
        r.put("/tutorTeacher/apprenticeSettings", this::saveSettings);
        r.put("/personal/catalog", this::catalog);
        r.put("/personal/cmtlist", this::cmtList);
    }

    private Object careers(Server.Req q) {
        List<Object> rows = new ArrayList<Object>();
        for (Store.Career c : store.careers) rows.add(obj("id", c.id, "name", c.name, "pic_url", c.pic_url));
        return result(rows);
    }

    private Object allCareers(Server.Req q) {
        List<Object> rows = new ArrayList<Object>();
        for (Store.Career c : store.careers) {
            List<Object> children = new ArrayList<Object>();
            for (Store.Career ch : c.children) children.add(obj("id", ch.id, "name", ch.name));
            rows.add(obj("id", c.id, "name", c.name, "childLists", children));
        }
        return result(rows);
    }

    private Object regions(Server.Req q) {
        List<Object> rows = new ArrayList<Object>();
        for (Store.Region r : store.regions) rows.add(obj("id", r.id, "name", r.name));
        return result(rows);
    }

    private List<Object> careerNames(Store.Tutor t) {
        List<Object> names = new ArrayList<Object>();
        for (int id : t.careers) {
            Store.Career c = store.career(id);
            if (c != null) names.add(obj("name", c.name));
        }
        return names;
    }

    private static List<String> ways(Store.Tutor t) {
        List<String> ways = new ArrayList<String>();
        if (t.settings != null) {
            for (String w : t.settings.tch_way.split(";")) if (!w.trim().isEmpty()) ways.add(w.trim());
        }
        return ways;
    }

    /** Tutors who recruit (their settings are filled in). */
    private List<Store.Tutor> recruiting() {
        List<Store.Tutor> list = new ArrayList<Store.Tutor>();
        for (Store.Tutor t : store.tutors) if (t.status == 1 && t.settings != null) list.add(t);
        return list;
    }

    /** start/size paging; pageSize and totalSize tell the app whether more pages exist. */
    private Object recommendTutors(Server.Req q) {
        List<Store.Tutor> found = new ArrayList<Store.Tutor>();
        for (Store.Tutor t : recruiting()) if (t.recommend) found.add(t);
        int size = q.num("size", 10);
        List<Object> rows = new ArrayList<Object>();
        for (Store.Tutor t : Store.page(found, q.num("start", 1), size)) {
            rows.add(obj("tutor_id", t.id, "name", t.name, "label", t.label, "title", t.title,
                    "company", t.company, "recommend_pic", t.recommend_pic, "recommend_words", t.recommend_words,
                    "career_name_list", careerNames(t), "tch_way_list", ways(t)));
        }
        Map<String, Object> r = obj("pageSize", size, "totalSize", found.size(), "resultList", rows);
        return obj("code", rows.isEmpty() ? 3 : 1, "msg", rows.isEmpty() ? "暂无数据" : "success", "result", r);
    }

    /** Whether the tutor teaches the career (a top-level career covers its children). */
    private boolean teaches(Store.Tutor t, int careerId) {
        for (int id : t.careers) {
            if (id == careerId) return true;
            Store.Career top = null;
            for (Store.Career c : store.careers) for (Store.Career ch : c.children) if (ch.id == id) top = c;
            if (top != null && top.id == careerId) return true;
        }
        return false;
    }

    /** careerId (0 all), regionId (0 all), start/size paging. */
    private Object tutors(Server.Req q) {
        int careerId = q.num("careerId", 0);
        int regionId = q.num("regionId", 0);
        List<Store.Tutor> found = new ArrayList<Store.Tutor>();
        for (Store.Tutor t : recruiting()) {
            if (careerId != 0 && !teaches(t, careerId)) continue;
            if (regionId != 0 && t.region_id != regionId) continue;
            found.add(t);
        }
        List<Object> rows = new ArrayList<Object>();
        for (Store.Tutor t : Store.page(found, q.num("start", 1), q.num("size", 10))) {
            rows.add(obj("tutor_id", t.id, "avatar_url", t.avatar_url, "company", t.company, "name", t.name,
                    "recommend_words", t.recommend_words, "title", t.title,
                    "career_name_list", careerNames(t), "tch_way_list", ways(t)));
        }
        return CourseApi.list("resultList", rows);
    }

    private boolean phoneApplied(String phone) {
        for (Store.TutorApply a : store.tutorApplies) if (a.phone.equals(phone)) return true;
        Store.User u = store.userByName(phone);
        return u != null && u.role.equals("2");
    }

    /** status "n" when the phone has applied already (or is a tutor's), else "y". */
    private Object isPhoneApplyfor(Server.Req q) {
        String phone = q.str("param");
        if (phone.isEmpty()) return reply(0, "参数错误");
        return obj("code", 1, "msg", "success", "status", phoneApplied(phone) ? "n" : "y");
    }

    /** 1 submitted for review, 0 failed, 2 the user is a tutor already. */
    private Object apply(Server.Req q) {
        Store.User u = q.user();
        if (u == null) u = store.userByName(q.str("phone"));
        if (u != null && u.role.equals("2")) return reply(2, "审核已通过，请重新登录");
        String name = q.str("name"), phone = q.str("phone"), intro = q.str("introduction");
        if (name.isEmpty() || phone.isEmpty() || intro.isEmpty() || phoneApplied(phone)) {
            return reply(0, "申请失败");
        }
        Store.TutorApply a = new Store.TutorApply();
        a.id = store.tutorApplies.size() + 1;
        a.usr_id = u == null ? 0 : u.id;
        a.name = name;
        a.phone = phone;
        a.introduction = intro;
        a.cardUrl = q.str("cardUrl");
        a.applySource = q.str("applySource");
        a.time = Store.now();
        store.tutorApplies.add(a);
        return reply(1, "提交成功，请等待审核");
    }

    /** Keeps the uploaded card photo (field avatar_url) and answers the path it is served at. */
    private Object uploadCard(Server.Req q) {
        byte[] data = q.files.get("avatar_url");
        if (data == null || data.length == 0) return reply(0, "上传失败");
        String fileName = q.fileNames.get("avatar_url").toLowerCase();
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String path = "/picture/card/" + (store.uploads.size() + 1) + ext;
        store.uploads.put(path, data);
        return result(obj("url", path));
    }

    private static String day(String time) {
        return time.split(" ")[0];
    }

    /** My applications to tutors with status 3 (coaching) or 4 (finished): 0 login, 2 bad status, 3 none. */
    private Object myTutors(Server.Req q) {
        Store.User u = q.user();
        int status = q.num("status", 0);
        if (u == null) return reply(0, "请重新登录");
        if (status != 3 && status != 4) return reply(2, "参数错误");
        List<Store.Application> found = new ArrayList<Store.Application>();
        for (Store.Application a : Store.reversed(store.applications)) {
            if (a.usr_id == u.id && a.status == status) found.add(a);
        }
        List<Object> rows = new ArrayList<Object>();
        for (Store.Application a : Store.page(found, q.num("start", 1), q.num("size", 10))) rows.add(tutorRow(a));
        return CourseApi.list("resultList", rows);
    }

    /** An application as its student lists it (MyTeacherBean). */
    private Map<String, Object> tutorRow(Store.Application a) {
        Store.Tutor t = store.tutor(a.tutor_id);
        return obj("id", t.id, "applyId", a.id, "name", t.name, "avatar_url", t.avatar_url,
                "title", t.title, "company", t.company, "status", a.status, "applyTime", day(a.apply_time),
                "startTime", day(a.start_time), "endTime", day(a.end_time));
    }

    /** The student's applications: type 0 those waiting for the tutor, 1 all; newest first. */
    private Object myApplies(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请重新登录");
        int type = q.num("type", 1);
        List<Store.Application> found = new ArrayList<Store.Application>();
        for (Store.Application a : Store.reversed(store.applications)) {
            if (a.usr_id == u.id && (type != 0 || a.status == 1)) found.add(a);
        }
        List<Object> rows = new ArrayList<Object>();
        for (Store.Application a : Store.page(found, q.num("start", 1), q.num("size", 10))) rows.add(tutorRow(a));
        return CourseApi.list("resultList", rows);
    }

    /** A recruiting tutor's details and, for a logged-in user, the application to this tutor. */
    private Object tutorDetail(Server.Req q) {
        Store.Tutor t = store.tutor(q.num("tutorId", 0));
        if (t == null || t.settings == null) return reply(0, "获取失败");
        Store.Region r = store.region(t.region_id);
        List<Object> careers = new ArrayList<Object>();
        for (int id : t.careers) {
            Store.Career c = store.career(id);
            if (c != null) careers.add(c.name);
        }
        Store.Settings s = t.settings;
        Map<String, Object> m = obj("tutor_id", t.id, "name", t.name, "avatar_url", t.avatar_url, "label", t.label,
                "title", t.title, "company", t.company, "region", r == null ? "" : r.name, "price", s.price,
                "cycle", s.cycle, "content", s.content, "tutor_time", s.tutor_time,
                "same_time_stu_num", s.same_time_stu_num, "introduction", s.introduction, "promise", s.promise,
                "recommend_words", t.recommend_words, "career_name_list", careers, "tch_way_list", ways(t));
        Store.Application a = myApplication(q.user(), t, q.num("applyId", 0));
        if (a != null) {
            m.put("apply", obj("applyId", a.id, "status", a.status, "paid", a.paid, "reason", a.reason));
        }
        return result(m);
    }

    /** The user's application to the tutor: the one asked for, else the newest. */
    private Store.Application myApplication(Store.User u, Store.Tutor t, int applyId) {
        if (u == null) return null;
        Store.Application found = null;
        for (Store.Application a : store.applications) {
            if (a.usr_id == u.id && a.tutor_id == t.id && (found == null || found.id != applyId)) found = a;
        }
        return found;
    }

    /** A student applies to a recruiting tutor; not twice while one is waiting or coaching. */
    private Object applyTutor(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        Store.Tutor t = store.tutor(q.num("tutorId", 0));
        String content = q.str("content");
        if (t == null || t.settings == null || t.status != 1 || content.isEmpty()) return reply(2, "申请失败");
        if (t.usr_id == u.id) return reply(2, "不能申请自己");
        for (Store.Application a : store.applications) {
            if (a.usr_id == u.id && a.tutor_id == t.id && (a.status == 1 || a.status == 3)) return reply(3, "已申请过该导师");
        }
        Store.Application a = new Store.Application();
        a.id = store.applications.size() + 1;
        a.usr_id = u.id;
        a.tutor_id = t.id;
        a.status = 1;
        a.content = content;
        a.apply_time = Store.now();
        store.applications.add(a);
        return obj("code", 1, "msg", "申请成功", "result", obj("applyId", a.id));
    }

    /** An application, for its student or its tutor. */
    private Object applyDetail(Server.Req q) {
        Store.Application a = store.application(q.num("applyId", 0));
        Store.User u = q.user();
        Store.Tutor mine = myTutor(q);
        if (u == null || a == null || !(a.usr_id == u.id || (mine != null && a.tutor_id == mine.id))) {
            return reply(0, "获取失败");
        }
        Store.Tutor t = store.tutor(a.tutor_id);
        Store.User s = store.userById(a.usr_id);
        return result(obj("applyId", a.id, "status", a.status, "paid", a.paid,
                "price", t.settings == null ? 0 : t.settings.price, "content", a.content, "reason", a.reason,
                "apply_time", day(a.apply_time), "start_time", day(a.start_time), "end_time", day(a.end_time),
                "stu_name", s == null ? "" : s.nick_name, "stu_avatar", s == null ? "" : s.avatar_url,
                "tutor_id", t.id, "tutor_name", t.name));
    }

    private Store.Tutor myTutor(Server.Req q) {
        Store.User u = q.user();
        return u == null || !u.role.equals("2") ? null : store.tutor(u.tutor_id);
    }

    /** The tutor's students: type 0 coaching (status 3), 1 finished (status 4). */
    private Object myStudents(Server.Req q) {
        Store.Tutor t = myTutor(q);
        if (t == null) return reply(0, "请重新登录");
        int type = q.num("type", -1);
        if (type != 0 && type != 1) return reply(2, "参数错误");
        List<Store.Application> found = new ArrayList<Store.Application>();
        for (Store.Application a : Store.reversed(store.applications)) {
            if (a.tutor_id == t.id && a.status == (type == 0 ? 3 : 4)) found.add(a);
        }
        List<Object> rows = new ArrayList<Object>();
        for (Store.Application a : Store.page(found, q.num("start", 1), q.num("size", 10))) rows.add(studentRow(a));
        return CourseApi.list("resultList", rows);
    }

    /** An application as its tutor lists it (MyStudentsBean). */
    private Map<String, Object> studentRow(Store.Application a) {
        Store.User s = store.userById(a.usr_id);
        return obj("apply_id", a.id, "usr_id", a.usr_id, "nick_name", s == null ? "" : s.nick_name,
                "avatar_url", s == null ? "" : s.avatar_url, "status", a.status, "content", a.content,
                "apply_time", day(a.apply_time), "start_time", day(a.start_time), "end_time", day(a.end_time));
    }

    /** Applications to the tutor: type 0 those waiting for an answer, 1 all; newest first. */
    private Object studentApplies(Server.Req q) {
        Store.Tutor t = myTutor(q);
        if (t == null) return reply(0, "请重新登录");
        int type = q.num("type", 1);
        List<Store.Application> found = new ArrayList<Store.Application>();
        for (Store.Application a : Store.reversed(store.applications)) {
            if (a.tutor_id == t.id && (type != 0 || a.status == 1)) found.add(a);
        }
        List<Object> rows = new ArrayList<Object>();
        for (Store.Application a : Store.page(found, q.num("start", 1), q.num("size", 10))) rows.add(studentRow(a));
        return CourseApi.list("resultList", rows);
    }

    /** The logged-in tutor's application with this id, or null. */
    private Store.Application tutorsApplication(Server.Req q) {
        Store.Tutor t = myTutor(q);
        Store.Application a = store.application(q.num("applyId", 0));
        return t == null || a == null || a.tutor_id != t.id ? null : a;
    }

    private Object acceptApply(Server.Req q) {
        Store.Application a = tutorsApplication(q);
        if (a == null) return reply(0, "操作失败");
        if (a.status != 1) return reply(2, "该申请已处理");
        a.status = 3;
        a.start_time = Store.now();
        return reply(1, "已接受申请");
    }

    private Object refuseApply(Server.Req q) {
        Store.Application a = tutorsApplication(q);
        if (a == null) return reply(0, "操作失败");
        if (a.status != 1) return reply(2, "该申请已处理");
        if (q.str("reason").isEmpty()) return reply(2, "请填写拒绝理由");
        a.status = 5;
        a.reason = q.str("reason");
        return reply(1, "已拒绝申请");
    }

    /** Adds the tutor's rating (level 1-9 and a comment) of a student being coached; null if refused. */
    private Store.Application comment(Server.Req q, int type) {
        Store.Application a = tutorsApplication(q);
        int level = q.num("level", 0);
        if (a == null || a.status != 3 || level < 1 || level > 9 || q.str("content").isEmpty()) return null;
        Store.StageComment c = new Store.StageComment();
        c.type = type;
        c.level = level;
        c.content = q.str("content");
        c.commentTime = Store.now();
        a.comments.add(c);
        return a;
    }

    private Object commentStudent(Server.Req q) {
        return comment(q, 1) == null ? reply(0, "评价失败") : reply(1, "评价成功");
    }

    /** Ends the coaching with the final rating; a paid fee moves from the proxy to the cash account. */
    private Object finishApply(Server.Req q) {
        Store.Application a = comment(q, 2);
        if (a == null) return reply(0, "操作失败");
        a.status = 4;
        a.end_time = Store.now();
        if (a.paid) {
            int usr = store.tutor(a.tutor_id).usr_id;
            int fee = 0;
            for (Store.Order o : store.orders) if (o.apply_id == a.id && WXPayStub.wasPaid(o.prepay_id)) fee = o.money;
            store.trade(usr, 0, 1, fee, "辅导完成，转入现金账户");
            store.trade(usr, 1, 0, fee, "辅导完成，辅导费转入现金账户");
        }
        return reply(1, "辅导已完成");
    }

    /** status 1 recruiting, 0 a tutor whose settings are missing, 2 not a tutor; code 0 logged out. */
    private Object tutorStatus(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        Store.Tutor t = myTutor(q);
        return result(obj("status", t == null ? 2 : t.settings == null ? 0 : t.status));
    }

    private Object tutorConfig(Server.Req q) {
        return result(obj("tch_way_label", store.tutorConfig));
    }

    private Object getSettings(Server.Req q) {
        Store.Tutor t = myTutor(q);
        if (t == null) return reply(0, "请先登录");
        Store.Settings s = t.settings;
        if (s == null) return reply(2, "尚未填写招徒信息");
        List<Object> direc = new ArrayList<Object>();
        for (int id : t.careers) {
            Store.Career c = store.career(id);
            if (c != null) direc.add(obj("id", c.id, "name", c.name));
        }
        Store.Region r = store.region(t.region_id);
        return result(obj("company", t.company, "content", s.content, "cycle", s.cycle,
                "introduction", s.introduction, "name", t.name, "price", s.price, "promise", s.promise,
                "recommend_words", t.recommend_words, "region", r == null ? null : r.name, "region_id", t.region_id,
                "same_time_stu_num", s.same_time_stu_num, "tch_way", s.tch_way, "contact", s.contact,
                "title", t.title, "tutor_time", s.tutor_time, "career_direc", direc));
    }

    /** Saves the recruitment settings (camelCase keys); the tutor then recruits (status 1). */
    private Object saveSettings(Server.Req q) {
        Store.Tutor t = myTutor(q);
        if (t == null) return reply(0, "请先登录");
        int[] direc;
        try {
            direc = Server.GSON.fromJson(q.str("careerDirec"), int[].class);
        } catch (RuntimeException e) {
            direc = null;
        }
        String cycle = q.str("cycle");
        int price = q.num("price", -1);
        int stuNum = q.num("sameTimeStuNum", 0);
        if (q.str("name").isEmpty() || direc == null || direc.length == 0 || price < 0 || stuNum < 1
                || !cycle.matches("\\d+[月周日]") || store.region(q.num("regionId", 0)) == null) {
            return reply(0, "保存失败");
        }
        List<Integer> careers = new ArrayList<Integer>();
        for (int id : direc) {
            if (store.career(id) == null) return reply(0, "保存失败");
            if (!careers.contains(id)) careers.add(id);
        }
        Store.Settings s = new Store.Settings();
        s.content = q.str("content");
        s.cycle = cycle;
        s.introduction = q.str("introduction");
        s.price = price;
        s.promise = q.str("promise");
        s.same_time_stu_num = stuNum;
        s.tch_way = q.str("tchWay");
        s.contact = q.str("contact");
        s.tutor_time = q.str("tutorTime");
        t.settings = s;
        t.name = q.str("name");
        t.company = q.str("company");
        t.title = q.str("title");
        t.region_id = q.num("regionId", 0);
        t.recommend_words = q.str("recommendWords");
        t.careers = careers;
        t.status = 1;
        return reply(1, "保存成功");
    }

    /** The "my" page: applications waiting for me (as tutor), mine waiting, balance. */
    private Object catalog(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        Store.Tutor t = myTutor(q);
        int unprocessed = 0, mine = 0;
        for (Store.Application a : store.applications) {
            if (t != null && a.tutor_id == t.id && a.status == 1) unprocessed++;
            if (a.usr_id == u.id && a.status == 1) mine++;
        }
        return result(obj("unprocessed_apply_num", unprocessed + "", "tutor_id", t == null ? 0 : t.id,
                "tutor_status", t == null || t.settings == null ? 0 : t.status, "name", u.nick_name,
                "url", u.avatar_url, "applyNo", mine, "beans", u.beans + ""));
    }

    /** The tutor's comments on one application, for its student or its tutor. */
    private Object cmtList(Server.Req q) {
        Store.User u = q.user();
        Store.Application a = store.application(q.num("applyId", 0));
        Store.Tutor mine = myTutor(q);
        if (u == null || a == null || !(a.usr_id == u.id || (mine != null && a.tutor_id == mine.id))) {
            return reply(0, "获取失败");
        }
        Store.Tutor t = store.tutor(a.tutor_id);
        Store.User s = store.userById(a.usr_id);
        List<Object> list = new ArrayList<Object>();
        for (Store.StageComment c : a.comments) {
            list.add(obj("type", c.type, "content", c.content, "level", c.level, "commentTime", c.commentTime));
        }
        return result(obj("tutorName", t.name, "stuName", s == null ? "" : s.nick_name, "title", t.title,
                "company", t.company, "startTime", a.start_time, "endTime", a.end_time, "cmtList", list));
    }
}
