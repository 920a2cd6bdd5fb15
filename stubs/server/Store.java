// Stand-in for the app's server: the state it keeps in memory, seeded from seed.json, and the
// few computations several paths share (paging, course statistics, learning progress).
package server;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Store {

    static class User {
        int id;
        String phone = "", email = "", password = "", nick_name = "", avatar_url = "";
        String sex = "", age = "", school = "", major = ""; // basic profile
        String role = "1"; // "2" = tutor
        int tutor_id;
        int beans;
        Map<String, String> third = new HashMap<String, String>(); // "qq"/"wx" -> identity
        List<Integer> collected = new ArrayList<Integer>(); // course ids, oldest first
        String channelId = "", deviceType = "";
        boolean pushOn;
    }

    static class Category {
        int id;
        String name, tone = "", icon = "";
        List<Category> two = new ArrayList<Category>();
        List<Category> three = new ArrayList<Category>();
    }

    static class Video {
        int id;
        String name, url;
        int duration; // seconds
        long size;
    }

    static class Section {
        int id;
        String name;
        List<Video> videos = new ArrayList<Video>();
    }

    static class Chapter {
        int id;
        String name;
        List<Section> sections = new ArrayList<Section>();
    }

    static class Teacher {
        String real_name, short_comments, avatar_url;
    }

    static class Course {
        int crs_code;
        String crs_name, cover_img_url, created, sch_name, introduction, details;
        int cat, level, price; // level 0 junior, 1 middle, 2 senior; price in fen
        int clicks, learn_base, score_total, score_count;
        Teacher teacher;
        List<Chapter> chapters = new ArrayList<Chapter>();
        Map<Integer, Integer> scores = new HashMap<Integer, Integer>(); // user id -> 0..10
    }

    static class Comment {
        int crs_id, usr_id;
        String nick, avatar, content, time, flag = "0";
    }

    static class Career {
        int id;
        String name, pic_url = "";
        List<Career> children = new ArrayList<Career>();
    }

    static class Region {
        int id;
        String name;
    }

    static class Settings {
        String content = "", cycle = "", introduction = "", promise = "", tch_way = "", contact = "", tutor_time = "";
        int price, same_time_stu_num;
    }

    static class Tutor {
        int id, usr_id, region_id;
        String name, avatar_url = "", label = "", title = "", company = "", recommend_pic = "", recommend_words = "";
        boolean recommend;
        int status; // 1 recruiting, 0 settings not filled in yet
        List<Integer> careers = new ArrayList<Integer>();
        Settings settings; // null until saved
    }

    static class StageComment {
        int type, level; // type 1 stage comment, 2 final comment
        String content, commentTime;
    }

    /** A student's application to a tutor: 1 applied, 2 accepted, 3 coaching, 4 finished, 5 refused. */
    static class Application {
        int id, usr_id, tutor_id, status;
        String apply_time = "", start_time = "", end_time = "", content = "", reason = "";
        boolean paid; // the coaching fee, paid through WeChat Pay
        List<StageComment> comments = new ArrayList<StageComment>();
    }

    /** A WeChat Pay order for an application's fee. */
    static class Order {
        int apply_id, money;
        String prepay_id;
    }

    /** One record of a user's account: account 0 proxy (代收), 1 cash; type 0 in, 1 out; fen. */
    static class Trade {
        int usr_id, account, type, money, remain;
        String remark, time;
    }

    /** An application to become a tutor (0 waiting for review). */
    static class TutorApply {
        int id, usr_id, status;
        String name, phone, introduction, cardUrl, applySource, time;
    }

    static class Stage {
        int id;
        String name, introduction;
        List<Integer> courses = new ArrayList<Integer>();
    }

    static class Plan {
        int id, join_base, sort_index;
        String name, en_name, img_url, label, prospect, recommendation;
        List<Stage> stages = new ArrayList<Stage>();
        List<Integer> joined = new ArrayList<Integer>(); // user ids
    }

    /** A user's progress on one video, from /course/updateProgressTimely. */
    static class Progress {
        int usr_id, crs_id, sec_id, cmpt_id, percent;
        String uuid, time;
    }

    static class HotWord {
        String word;
        int count; // searches so far
    }

    static class Feedback {
        int usr_id;
        String content, contact, time;
    }

    /** The seed file's shape. */
    static class Seed {
        List<User> users;
        List<Category> categories;
        List<Course> courses;
        List<Comment> comments;
        List<Career> careers;
        List<Region> regions;
        List<Tutor> tutors;
        List<Plan> plans;
        List<Application> applications;
        List<Progress> progress;
        List<HotWord> hot_words;
        List<Trade> trades;
        Map<String, Object> update;
        String tutor_config;
        Map<String, String> media;
    }

    List<User> users;
    List<Category> categories;
    List<Course> courses;
    List<Comment> comments;
    List<Career> careers;
    List<Region> regions;
    List<Tutor> tutors;
    List<Plan> plans;
    List<Application> applications;
    List<Progress> progress;
    List<HotWord> hotWords;
    List<Trade> trades;
    List<Order> orders = new ArrayList<Order>();
    Map<String, Object> update;
    String tutorConfig;
    Map<String, String> media;
    List<TutorApply> tutorApplies = new ArrayList<TutorApply>();
    List<Feedback> feedback = new ArrayList<Feedback>();
    Map<String, String> smsCodes = new HashMap<String, String>(); // phone -> code still valid
    Map<String, String> smsInbox = new HashMap<String, String>(); // phone -> last code sent
    Map<String, byte[]> uploads = new HashMap<String, byte[]>(); // served path -> bytes

    static Store load(File seedFile) throws IOException {
        String json = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        Seed s = Server.GSON.fromJson(json, new TypeToken<Seed>() {
        }.getType());
        Store st = new Store();
        st.users = s.users;
        st.categories = s.categories;
        st.courses = s.courses;
        st.comments = s.comments;
        st.careers = s.careers;
        st.regions = s.regions;
        st.tutors = s.tutors;
        st.plans = s.plans;
        st.applications = s.applications;
        st.progress = s.progress;
        st.hotWords = s.hot_words;
        st.trades = s.trades;
        st.update = s.update;
        st.tutorConfig = s.tutor_config;
        st.media = s.media;
        return st;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static boolean isMp4(String url) {
        return url != null && url.trim().toLowerCase().endsWith(".mp4");
    }

    /** Rows of one 1-based page. */
    static <T> List<T> page(List<T> all, int page, int size) {
        if (page < 1) page = 1;
        if (size < 1) size = 10;
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static <T> List<T> reversed(List<T> list) {
        List<T> r = new ArrayList<T>(list);
        Collections.reverse(r);
        return r;
    }

    // Look-ups

    User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    /** The account with this phone or email. */
    User userByName(String name) {
        if (name.isEmpty()) return null;
        for (User u : users) {
            if (name.equals(u.phone) || name.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    User userByThird(String type, String identity) {
        for (User u : users) if (identity.equals(u.third.get(type))) return u;
        return null;
    }

    Course course(int id) {
        for (Course c : courses) if (c.crs_code == id) return c;
        return null;
    }

    Tutor tutor(int id) {
        for (Tutor t : tutors) if (t.id == id) return t;
        return null;
    }

    Plan plan(int id) {
        for (Plan p : plans) if (p.id == id) return p;
        return null;
    }

    Career career(int id) {
        for (Career c : careers) {
            if (c.id == id) return c;
            for (Career ch : c.children) if (ch.id == id) return ch;
        }
        return null;
    }

    Region region(int id) {
        for (Region r : regions) if (r.id == id) return r;
        return null;
    }

    Application application(int id) {
        for (Application a : applications) if (a.id == id) return a;
        return null;
    }

    Video videoByUrl(String url) {
        if (url == null) return null;
        for (Course c : courses)
            for (Chapter ch : c.chapters)
                for (Section s : ch.sections)
                    for (Video v : s.videos) if (url.equals(v.url)) return v;
        return null;
    }

    List<Video> videos(Course c) {
        List<Video> list = new ArrayList<Video>();
        for (Chapter ch : c.chapters)
            for (Section s : ch.sections) list.addAll(s.videos);
        return list;
    }

    /** The category ids from the top level down to the course's own. */
    List<Integer> categoryPath(int cat) {
        List<Integer> path = new ArrayList<Integer>();
        for (Category one : categories) {
            if (one.id == cat) path.add(one.id);
            for (Category two : one.two) {
                if (two.id == cat) { path.add(one.id); path.add(two.id); }
                for (Category three : two.three) {
                    if (three.id == cat) { path.add(one.id); path.add(two.id); path.add(three.id); }
                }
            }
        }
        return path;
    }

    String categoryName(int cat) {
        for (Category one : categories) {
            if (one.id == cat) return one.name;
            for (Category two : one.two) {
                if (two.id == cat) return two.name;
                for (Category three : two.three) if (three.id == cat) return three.name;
            }
        }
        return "";
    }

    /** Adds a record to the user's account; its remain is the account's balance after it. */
    void trade(int usr, int account, int type, int money, String remark) {
        if (usr == 0) return; // a tutor without an account
        int balance = 0;
        for (Trade t : trades) {
            if (t.usr_id == usr && t.account == account) balance += t.type == 0 ? t.money : -t.money;
        }
        Trade t = new Trade();
        t.usr_id = usr;
        t.account = account;
        t.type = type;
        t.money = money;
        t.remain = balance + (type == 0 ? money : -money);
        t.remark = remark;
        t.time = now();
        trades.add(t);
    }

    // Course statistics

    /** Average score 0..10 over the seeded votes and the users' votes. */
    int score(Course c) {
        int total = c.score_total, count = c.score_count;
        for (int s : c.scores.values()) { total += s; count++; }
        return count == 0 ? 0 : Math.round((float) total / count);
    }

    int scoreCount(Course c) {
        return c.score_count + c.scores.size();
    }

    /** Learners: the seeded count plus users with progress on the course. */
    int learners(Course c) {
        List<Integer> seen = new ArrayList<Integer>();
        for (Progress p : progress) {
            if (p.crs_id == c.crs_code && !seen.contains(p.usr_id)) seen.add(p.usr_id);
        }
        return c.learn_base + seen.size();
    }

    int totalSeconds(Course c) {
        int t = 0;
        for (Video v : videos(c)) t += v.duration;
        return t;
    }

    static String minutes(int seconds) {
        return (seconds + 59) / 60 + "分";
    }

    static String price(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    Progress progress(int usr, int cmpt) {
        for (Progress p : progress) if (p.usr_id == usr && p.cmpt_id == cmpt) return p;
        return null;
    }

    /** The user's progress on the course in percent of its length; -1 if never started. */
    int coursePercent(User u, Course c) {
        if (u == null) return -1;
        int total = 0;
        double done = 0;
        boolean started = false;
        for (Video v : videos(c)) {
            total += v.duration;
            Progress p = progress(u.id, v.id);
            if (p != null) {
                started = true;
                done += v.duration * p.percent / 100.0;
            }
        }
        if (!started) return -1;
        return total == 0 ? 0 : (int) Math.round(done * 100 / total);
    }

    /** Seconds of the course the user has watched. */
    int watchedSeconds(User u, Course c) {
        int s = 0;
        for (Video v : videos(c)) {
            Progress p = progress(u.id, v.id);
            if (p != null) s += v.duration * p.percent / 100;
        }
        return s;
    }

    /** The user's latest progress record on the course, or null. */
    Progress lastProgress(User u, Course c) {
        Progress last = null;
        for (Progress p : progress) {
            if (p.usr_id == u.id && p.crs_id == c.crs_code && (last == null || p.time.compareTo(last.time) >= 0)) {
                last = p;
            }
        }
        return last;
    }

    Chapter chapterOfSection(Course c, int secId) {
        for (Chapter ch : c.chapters)
            for (Section s : ch.sections) if (s.id == secId) return ch;
        return null;
    }

    Section section(Course c, int secId) {
        for (Chapter ch : c.chapters)
            for (Section s : ch.sections) if (s.id == secId) return s;
        return null;
    }
}
