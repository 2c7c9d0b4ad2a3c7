// Stand-in for the school's HTTP API (SunnyTask server): the endpoints' work over the in-memory data
// seeded from stubs/server/school.json. SchoolServer does the HTTP; this class answers each call.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class SchoolApi {

    /** A refused call: answered with Success false and this Message. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** Models whose page is the parent question with its children inside; the others show each child as a page. */
    static final List<String> BIG = Arrays.asList("M1", "M2", "M8", "M16", "S16", "Y21", "Y22");
    /** Models scored with a number (speech score or the teacher's grade) instead of right/wrong. */
    static final List<String> SCORED = Arrays.asList("M1", "M2", "Y20", "Y21", "Y22");
    static final long DAY = 24L * 3600 * 1000;

    private final JsonObject data;
    private final JsonObject school;
    private final Map<String, JsonObject> teachers = new LinkedHashMap<>();
    private final Map<String, JsonObject> classes = new LinkedHashMap<>();
    private final Map<String, JsonObject> students = new LinkedHashMap<>();
    private final Map<String, JsonObject> questions = new LinkedHashMap<>();
    private final Map<String, JsonObject> tasks = new LinkedHashMap<>();
    private final Map<String, JsonObject> stuTasks = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private int seq = 10000;
    /** Base URL the current request reached the server on; media paths are answered under it. */
    String base = "";
    /** Message of the current call's successful reply. */
    String message;

    SchoolApi(JsonObject data) {
        this.data = data;
        this.school = data.getAsJsonObject("School");
        long today = startOfToday();
        for (JsonElement g : data.getAsJsonArray("Grades")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("Classes")) {
                JsonObject cls = c.getAsJsonObject();
                cls.addProperty("GradeID", s(g, "GradeID"));
                cls.addProperty("GradeName", s(g, "GradeName"));
                classes.put(s(cls, "ClassID"), cls);
                for (JsonElement st : cls.getAsJsonArray("Students")) {
                    st.getAsJsonObject().addProperty("ClassID", s(cls, "ClassID"));
                    students.put(s(st, "StudentID"), st.getAsJsonObject());
                }
            }
        }
        for (JsonElement t : data.getAsJsonArray("Teachers")) {
            teachers.put(s(t, "UserID"), t.getAsJsonObject());
        }
        for (JsonElement b : data.getAsJsonArray("Books")) {
            for (JsonElement u : b.getAsJsonObject().getAsJsonArray("Units")) {
                for (JsonElement e : u.getAsJsonObject().getAsJsonArray("Questions")) {
                    JsonObject q = e.getAsJsonObject();
                    q.addProperty("UnitID", s(u, "UnitID"));
                    q.addProperty("ParentID", "");
                    questions.put(s(q, "QuestionID"), q);
                    int sort = 0;
                    for (JsonElement k : q.getAsJsonArray("Children")) {
                        JsonObject kid = k.getAsJsonObject();
                        kid.addProperty("ParentID", s(q, "QuestionID"));
                        kid.addProperty("QuestionModel", s(q, "QuestionModel"));
                        kid.addProperty("Sort", ++sort);
                        questions.put(s(kid, "QuestionID"), kid);
                    }
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("Tasks")) {
            JsonObject task = e.getAsJsonObject();
            long created = today + task.get("Created").getAsInt() * DAY + 8 * 3600 * 1000;
            task.addProperty("CreateDate", created);
            task.addProperty("Deadline", today + task.get("Due").getAsInt() * DAY + 18 * 3600 * 1000);
            task.addProperty("TaskTitle", "[" + format("yyyy-MM-dd", created) + "]" + s(task, "TaskTitle"));
            tasks.put(s(task, "TaskID"), task);
            List<String> done = new ArrayList<>();
            for (JsonElement x : task.getAsJsonArray("Stu")) {
                JsonObject st = x.getAsJsonObject();
                st.addProperty("TaskID", s(task, "TaskID"));
                if (!st.has("A")) {
                    st.add("A", new JsonObject());
                }
                if (!st.has("R")) {
                    st.add("R", new JsonObject());
                }
                st.add("Fixed", new JsonArray());
                stuTasks.put(s(st, "StuTaskID"), st);
                done.add(s(st, "StudentID"));
            }
            for (JsonElement x : classes.get(s(task, "ClassID")).getAsJsonArray("Students")) {
                if (!done.contains(s(x, "StudentID"))) {
                    addStuTask(task, s(x, "StudentID"));
                }
            }
        }
        for (JsonElement m : data.getAsJsonArray("Messages")) {
            m.getAsJsonObject().addProperty("CreateDate", today + m.getAsJsonObject().get("Days").getAsInt() * DAY + 9 * 3600 * 1000);
        }
    }

    /** Answers one call; Controller/Action is e.g. "Account/LoginByUserName". p holds the form, query and JSON fields, json the JSON body or FormData. */
    JsonElement call(String action, Map<String, String> p, JsonObject json) {
        message = "获取成功";
        switch (action) {
            case "Account/LoginByUserName":
                return login(byField("UserName", p.get("UserName")), p.get("Password"), "用户名或密码错误");
            case "Account/LoginByPhone":
                return login(byPhone(p.get("Phone")), p.get("Password"), "手机号或密码错误");
            case "Account/LoginByTrueName":
                if (!String.valueOf(school.get("SchoolID")).equals(p.get("SchoolID"))) {
                    throw new Fail("请选择学校");
                }
                return login(byField("TrueName", p.get("TrueName")), p.get("Password"), "姓名或密码错误");
            case "Account/GetDistricts":
                return districts(p.get("ParentID"));
            case "Account/GetSchools":
                return schools(p.get("DistrictID"));
            case "Account/SendVerifyCode":
                return sendVerifyCode(p.get("Phone"));
            case "Account/VerifyAndBind":
                return verifyAndBind(p);
            case "Account/ResetPassword":
                return resetPassword(p);
            case "Account/ModifyPassword":
                return modifyPassword(p);
            case "Account/Logout":
                teacher(p.get("UserID")).remove("Token");
                message = "已退出登录";
                return JsonNull.INSTANCE;
            case "Account/GetLatestAppVersion": {
                JsonObject version = data.getAsJsonObject("AppVersion").deepCopy();
                version.addProperty("DownloadUrl", base + s(version, "DownloadUrl"));
                return version;
            }
            case "Account/GetSchoolMessages":
                return schoolMessages(teacher(p.get("UserID")));
            case "Account/AndroidSendSchoolMessage":
                return sendSchoolMessage(p);
            case "TeacherTask/GetClassesByTeaID":
                return classesByTeacher(teacher(p.get("UserID")), nz(p.get("SubjectID")));
            case "TeacherTask/GetClassTasks":
                return classTasks(p);
            case "TeacherTask/ConfirmUndoTask":
                return undoTask(task(p.get("TaskID")));
            case "TeacherTask/GetTaskDetails":
                return taskDetails(task(p.get("TaskID")));
            case "TeacherTask/GetWrongAnalysis":
                return wrongAnalysis(task(p.get("TaskID")));
            case "TeacherTask/GetWrongQuestions":
                return rows(task(p.get("TaskID")), null, 1);
            case "TeacherTask/GetStuTaskDetails":
            case "StudentTask/GetStuTaskDetails":
                return rows(taskOf(stuTask(p.get("StuTaskID"))), stuTask(p.get("StuTaskID")), 0);
            case "StudentTask/GetStuWrongQuestions":
                return rows(taskOf(stuTask(p.get("StuTaskID"))), stuTask(p.get("StuTaskID")), 2);
            case "TeacherTask/GetUnits":
                return units(p.get("SubjectID"), p.get("GradeID"), p.get("BookReel"), s(teacher(p.get("UserID")), "MOD_ED"));
            case "TeacherTask/GetUnitsByCondition":
                for (String k : new String[]{"EditionID", "GradeID", "BookReel", "SubjectID"}) {
                    if (nz(p.get(k)).isEmpty() || "null".equals(p.get(k))) {
                        throw new Fail("参数错误");
                    }
                }
                return units(p.get("SubjectID"), p.get("GradeID"), p.get("BookReel"), p.get("EditionID"));
            case "TeacherTask/GetSysTime":
                JsonObject time = new JsonObject();
                time.addProperty("SysTime", format("yyyy-MM-dd HH:mm:ss", now()));
                return time;
            case "TeacherTask/AddTask":
                return addTask(p, json);
            case "TeacherTask/CorrectQuestion":
                return correctQuestion(p);
            case "StudentTask/SaveStuAnswer":
                return saveStuAnswer(p);
            case "StudentTask/SaveStuWrongQue":
                return saveWrongQue(p, json);
            case "StudentTask/SaveReadRecord":
                return saveReadRecord(p, json);
            case "StudentTask/SubmitTask":
                return submitTask(stuTask(p.get("StuTaskID")));
            default:
                throw new Fail("接口不存在");
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonElement login(JsonObject t, String password, String wrong) {
        if (t == null || !s(t, "Password").equals(password)) {
            throw new Fail(wrong);
        }
        t.addProperty("Token", UUID.randomUUID().toString().replace("-", ""));
        if (!t.has("LastLoginDate")) {
            t.addProperty("LastLoginDate", format("yyyy-MM-dd HH:mm:ss", now()));
        }
        JsonObject u = user(t);
        t.addProperty("LastLoginDate", format("yyyy-MM-dd HH:mm:ss", now()));
        message = "登录成功";
        return u;
    }

    /** The login Data: the fields of the app's UserBean that the login screens read. */
    private JsonObject user(JsonObject t) {
        JsonObject u = new JsonObject();
        u.addProperty("UserID", s(t, "UserID"));
        u.addProperty("UserName", s(t, "UserName"));
        u.addProperty("UserRoles", 2);
        u.addProperty("TrueName", s(t, "TrueName"));
        u.addProperty("AvatarUrl", base + "/SunnyTask/Media/" + s(t, "Avatar") + ".png");
        u.add("SchoolID", school.get("SchoolID"));
        u.addProperty("Stage", s(school, "Stage"));
        u.addProperty("MOD_ED", s(t, "MOD_ED"));
        u.add("Award", t.get("Award"));
        u.addProperty("SecurityPhone", s(t, "TelPhone"));
        u.addProperty("TelPhone", s(t, "TelPhone"));
        u.add("Source", t.get("Source"));
        u.addProperty("LastLoginDate", s(t, "LastLoginDate"));
        u.addProperty("Token", s(t, "Token"));
        JsonArray subjects = new JsonArray();
        for (String id : t.getAsJsonObject("Teach").keySet()) {
            subjects.add(subject(id));
        }
        u.add("SubjectList", subjects);
        return u;
    }

    private JsonElement districts(String parentID) {
        String parent = nz(parentID).isEmpty() ? "0" : parentID;
        JsonArray list = new JsonArray();
        for (JsonElement d : data.getAsJsonArray("Districts")) {
            if (s(d, "ParentID").equals(parent)) {
                JsonObject o = new JsonObject();
                o.addProperty("DistrictID", s(d, "DistrictID"));
                o.addProperty("DistrictName", s(d, "DistrictName"));
                list.add(o);
            }
        }
        if (list.size() == 0 && find(data.getAsJsonArray("Districts"), "DistrictID", parent) == null) {
            throw new Fail("地区不存在");
        }
        return list;
    }

    private JsonElement schools(String districtID) {
        JsonArray list = new JsonArray();
        if (s(school, "DistrictID").equals(districtID)) {
            JsonObject o = new JsonObject();
            o.add("SchoolID", school.get("SchoolID"));
            o.addProperty("SchoolName", s(school, "SchoolName"));
            list.add(o);
        } else {
            message = "该地区暂无学校";
        }
        return list;
    }

    private JsonElement sendVerifyCode(String phone) {
        checkPhone(phone);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // The stand-in's console takes the place of the phone's SMS.
        System.out.println("[短信] 发往 " + phone + "：您的验证码是 " + code + "，请勿告诉他人。");
        message = "验证码已发送";
        return JsonNull.INSTANCE;
    }

    private JsonElement verifyAndBind(Map<String, String> p) {
        JsonObject t = teacher(p.get("UserID"));
        String phone = p.get("Phone");
        checkPhone(phone);
        JsonObject other = byPhone(phone);
        if (other != null && other != t) {
            throw new Fail("该手机号已绑定其他账号");
        }
        checkCode(phone, p.get("VerifyCode"));
        t.addProperty("TelPhone", phone);
        message = "绑定成功";
        return JsonNull.INSTANCE;
    }

    private JsonElement resetPassword(Map<String, String> p) {
        JsonObject t = byPhone(p.get("Phone"));
        if (t == null) {
            throw new Fail("该手机号未绑定账号");
        }
        if (nz(p.get("NewPassword")).isEmpty()) {
            throw new Fail("请输入新密码");
        }
        checkCode(p.get("Phone"), p.get("VerifyCode"));
        t.addProperty("Password", p.get("NewPassword"));
        message = "密码重置成功";
        return JsonNull.INSTANCE;
    }

    private JsonElement modifyPassword(Map<String, String> p) {
        JsonObject t = teacher(p.get("UserID"));
        if (!s(t, "Password").equals(p.get("OldPassword"))) {
            throw new Fail("原密码错误");
        }
        if (nz(p.get("NewPassword")).isEmpty()) {
            throw new Fail("请输入新密码");
        }
        t.addProperty("Password", p.get("NewPassword"));
        message = "密码修改成功";
        return JsonNull.INSTANCE;
    }

    private void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号码");
        }
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            throw new Fail("验证码错误");
        }
        smsCodes.remove(phone);
    }

    // ---------------------------------------------------------------- notices

    private JsonElement schoolMessages(JsonObject t) {
        List<String> mine = new ArrayList<>();
        for (String c : teacherClasses(t, "")) {
            mine.add(s(classes.get(c), "ClassName"));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("Messages")) {
            JsonObject m = e.getAsJsonObject();
            boolean toMine = false;
            for (String c : s(m, "ClassName").split(",")) {
                toMine |= mine.contains(c);
            }
            if (s(m, "ClassName").isEmpty() || s(m, "SenderID").equals(s(t, "UserID")) || toMine) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("CreateDate").getAsLong(), a.get("CreateDate").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject m : list) {
            out.add(notice(m));
        }
        return out;
    }

    private JsonObject notice(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"Title", "Content", "SenderName"}) {
            o.addProperty(k, s(m, k));
        }
        o.addProperty("CreateDate", format("yyyy-MM-dd HH:mm", m.get("CreateDate").getAsLong()));
        return o;
    }

    private JsonElement sendSchoolMessage(Map<String, String> p) {
        JsonObject t = teacher(p.get("UserID"));
        String content = nz(p.get("Content")).trim();
        if (nz(p.get("ClassName")).isEmpty()) {
            throw new Fail("请选择班级");
        }
        if (content.isEmpty()) {
            throw new Fail("请输入通知内容");
        }
        JsonObject m = new JsonObject();
        m.addProperty("SenderID", s(t, "UserID"));
        m.addProperty("SenderName", s(t, "TrueName"));
        m.addProperty("ClassName", p.get("ClassName"));
        m.addProperty("CreateDate", now());
        m.addProperty("Title", nz(p.get("Title")).isEmpty() ? "班级通知" : p.get("Title"));
        m.addProperty("Content", content);
        data.getAsJsonArray("Messages").add(m);
        message = "发送成功";
        return JsonNull.INSTANCE;
    }

    // ---------------------------------------------------------------- classes and homework lists

    private JsonElement classesByTeacher(JsonObject t, String subjectID) {
        JsonArray list = new JsonArray();
        List<String> ids = teacherClasses(t, subjectID);
        for (String id : ids) {
            JsonObject c = classes.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("ClassID", id);
            o.addProperty("ClassName", s(c, "ClassName"));
            o.addProperty("GradeID", s(c, "GradeID"));
            o.addProperty("SchoolID", String.valueOf(school.get("SchoolID")));
            o.addProperty("IsEmpty", c.getAsJsonArray("Students").size() == 0 ? "1" : "0");
            list.add(o);
        }
        String last = "";
        long lastDate = 0;
        for (JsonObject task : tasks.values()) {
            if (s(task, "TeacherID").equals(s(t, "UserID")) && ids.contains(s(task, "ClassID"))
                    && (subjectID.isEmpty() || subjectID.equals(s(task, "SubjectID"))) && task.get("CreateDate").getAsLong() > lastDate) {
                last = s(task, "ClassID");
                lastDate = task.get("CreateDate").getAsLong();
            }
        }
        JsonObject d = new JsonObject();
        d.add("Classes", list);
        d.addProperty("LastClassID", last);
        d.addProperty("SysTime", format("yyyy-MM-dd HH:mm:ss", now()));
        d.addProperty("CurrentTerm", s(school, "CurrentTerm"));
        return d;
    }

    private JsonElement classTasks(Map<String, String> p) {
        JsonObject t = teacher(p.get("UserID"));
        String subjectID = nz(p.get("SubjectID"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject task : tasks.values()) {
            if (s(task, "TeacherID").equals(s(t, "UserID")) && s(task, "ClassID").equals(p.get("ClassID"))
                    && (subjectID.isEmpty() || subjectID.equals(s(task, "SubjectID")))) {
                list.add(task);
            }
        }
        list.sort((a, b) -> Long.compare(b.get("CreateDate").getAsLong(), a.get("CreateDate").getAsLong()));
        JsonArray out = new JsonArray();
        for (JsonObject task : list) {
            JsonObject o = new JsonObject();
            o.addProperty("TaskID", s(task, "TaskID"));
            o.addProperty("TaskTitle", s(task, "TaskTitle"));
            o.addProperty("Deadline", date(task, "Deadline"));
            int submitted = 0;
            int total = 0;
            for (JsonObject st : stuTasksOf(task)) {
                total++;
                submitted += submitted(st) ? 1 : 0;
            }
            o.addProperty("SubmitCount", submitted);
            o.addProperty("TotalCount", total);
            out.add(o);
        }
        return out;
    }

    private JsonElement addTask(Map<String, String> p, JsonObject json) {
        JsonObject t = teacher(p.get("UserID"));
        JsonArray picked = json == null || !json.has("TaskQuestions") ? new JsonArray() : json.getAsJsonArray("TaskQuestions");
        if (picked.size() == 0) {
            throw new Fail("请选择题目");
        }
        JsonArray qs = new JsonArray();
        for (JsonElement e : picked) {
            JsonObject q = questions.get(s(e, "QuestionID"));
            if (q == null || !s(q, "ParentID").isEmpty()) {
                throw new Fail("题目不存在");
            }
            JsonObject tq = new JsonObject();
            tq.addProperty("QuestionID", s(q, "QuestionID"));
            tq.addProperty("Round", Math.max(1, e.getAsJsonObject().has("Round") ? e.getAsJsonObject().get("Round").getAsInt() : 1));
            qs.add(tq);
        }
        long deadline;
        try {
            deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(nz(p.get("Deadline"))).getTime();
        } catch (ParseException e) {
            throw new Fail("截止时间格式错误");
        }
        if (deadline <= now()) {
            throw new Fail("截止时间必须晚于当前时间");
        }
        String subjectID = nz(p.get("SubjectID"));
        if (nz(p.get("ClassID")).isEmpty()) {
            throw new Fail("请选择班级");
        }
        for (String c : p.get("ClassID").split(",")) {
            if (!teacherClasses(t, subjectID).contains(c)) {
                throw new Fail("班级不存在");
            }
        }
        for (String c : p.get("ClassID").split(",")) {
            JsonObject task = new JsonObject();
            task.addProperty("TaskID", String.valueOf(++seq));
            task.addProperty("TaskTitle", nz(p.get("TaskTitle")).isEmpty() ? "[" + format("yyyy-MM-dd", now()) + "]作业" : p.get("TaskTitle"));
            task.addProperty("TeacherID", s(t, "UserID"));
            task.addProperty("ClassID", c);
            task.addProperty("SubjectID", subjectID);
            task.addProperty("RequireTime", nz(p.get("RequireTime")));
            task.addProperty("CreateDate", now());
            task.addProperty("Deadline", deadline);
            task.add("Questions", qs.deepCopy());
            tasks.put(s(task, "TaskID"), task);
            for (JsonElement st : classes.get(c).getAsJsonArray("Students")) {
                addStuTask(task, s(st, "StudentID"));
            }
        }
        message = "发布作业成功";
        return JsonNull.INSTANCE;
    }

    private JsonElement undoTask(JsonObject task) {
        tasks.remove(s(task, "TaskID"));
        stuTasks.values().removeIf(st -> s(st, "TaskID").equals(s(task, "TaskID")));
        message = "作业撤销成功";
        return JsonNull.INSTANCE;
    }

    // ---------------------------------------------------------------- results

    private JsonElement taskDetails(JsonObject task) {
        List<JsonObject> rows = new ArrayList<>();
        int scoreSum = 0;
        int scored = 0;
        int timeSum = 0;
        int done = 0;
        for (JsonObject st : stuTasksOf(task)) {
            JsonObject o = new JsonObject();
            o.addProperty("StuTaskID", s(st, "StuTaskID"));
            o.addProperty("TrueName", s(students.get(s(st, "StudentID")), "TrueName"));
            o.addProperty("StuTaskState", st.get("State").getAsInt());
            int seconds = spend(st) * 60;
            int score = submitted(st) ? taskScore(task, st) : -1;
            o.addProperty("SpendTime", seconds);
            o.addProperty("StuScore", score);
            if (submitted(st)) {
                done++;
                timeSum += seconds;
                if (score >= 0) {
                    scored++;
                    scoreSum += score;
                }
            }
            rows.add(o);
        }
        // The list is the ranking: handed-in work first, best score first, then the quicker one.
        rows.sort((a, b) -> {
            boolean aDone = isDone(a.get("StuTaskState").getAsInt());
            boolean bDone = isDone(b.get("StuTaskState").getAsInt());
            if (aDone != bDone) {
                return aDone ? -1 : 1;
            }
            int c = Integer.compare(b.get("StuScore").getAsInt(), a.get("StuScore").getAsInt());
            return c != 0 ? c : Integer.compare(a.get("SpendTime").getAsInt(), b.get("SpendTime").getAsInt());
        });
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        JsonObject d = new JsonObject();
        d.addProperty("AvgScore", String.valueOf(scored == 0 ? 0 : Math.round((float) scoreSum / scored)));
        d.addProperty("AvgSpendTime", String.valueOf(done == 0 ? 0 : timeSum / done));
        d.add("StuTaskList", list);
        return d;
    }

    private JsonElement wrongAnalysis(JsonObject task) {
        Map<String, int[]> byPoint = new LinkedHashMap<>();
        List<JsonObject> handedIn = handedIn(task);
        for (JsonElement e : task.getAsJsonArray("Questions")) {
            JsonObject top = questions.get(s(e, "QuestionID"));
            int[] counts = byPoint.computeIfAbsent(s(top, "KnowledgeID"), k -> new int[2]);
            for (JsonObject page : pages(top)) {
                for (JsonObject st : handedIn) {
                    counts[0] += wrong(st, page) ? 1 : 0;
                    counts[1]++;
                }
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, int[]> point : byPoint.entrySet()) {
            JsonObject o = new JsonObject();
            // "KnowldgeName" is spelt as the app reads it.
            o.addProperty("KnowldgeName", s(find(data.getAsJsonArray("Knowledges"), "KnowledgeID", point.getKey()), "KnowledgeName"));
            o.addProperty("WrongRate", point.getValue()[1] == 0 ? 0 : point.getValue()[0] * 100 / point.getValue()[1]);
            out.add(o);
        }
        return out;
    }

    /**
     * The question rows of a homework, parents and children, as the question pages read them.
     * mode 0: all, with the student's answers; 1: the pages the class missed most (wrong rate of 50% or more);
     * 2: the pages this student got wrong and has not yet redone right.
     */
    private JsonElement rows(JsonObject task, JsonObject st, int mode) {
        JsonArray out = new JsonArray();
        int sort = 0;
        for (JsonElement e : task.getAsJsonArray("Questions")) {
            JsonObject tq = e.getAsJsonObject();
            JsonObject top = questions.get(s(tq, "QuestionID"));
            sort++;
            List<JsonObject> keep = new ArrayList<>();
            for (JsonObject page : pages(top)) {
                if (mode == 0 || mode == 1 && wrongRate(task, page) >= 50
                        || mode == 2 && wrong(st, page) && !st.getAsJsonArray("Fixed").contains(new JsonPrimitive(s(page, "QuestionID")))) {
                    keep.add(page);
                }
            }
            if (keep.isEmpty()) {
                continue;
            }
            out.add(row(task, tq, top, sort, st));
            for (JsonElement k : top.getAsJsonArray("Children")) {
                if (keep.contains(top) || keep.contains(k.getAsJsonObject())) {
                    out.add(row(task, tq, k.getAsJsonObject(), sort, st));
                }
            }
        }
        if (out.size() == 0) {
            message = mode == 0 ? "作业没有题目" : "暂无错题";
        }
        return out;
    }

    private JsonObject row(JsonObject task, JsonObject tq, JsonObject q, int sort, JsonObject st) {
        String id = s(q, "QuestionID");
        boolean top = s(q, "ParentID").isEmpty();
        JsonObject parent = top ? q : questions.get(s(q, "ParentID"));
        JsonObject r = new JsonObject();
        r.addProperty("QuestionID", id);
        r.addProperty("ParentID", s(q, "ParentID"));
        r.addProperty("QuestionTitle", q.has("QuestionTitle") ? s(q, "QuestionTitle") : s(parent, "QuestionTitle"));
        r.addProperty("QuestionContent", s(q, "QuestionContent"));
        r.addProperty("QuestionModel", s(q, "QuestionModel"));
        r.addProperty("TaskQueSort", sort);
        r.addProperty("Sort", q.get("Sort").getAsInt());
        r.addProperty("Round", tq.get("Round").getAsInt());
        r.addProperty("Mp3Url", q.has("Mp3") ? base + "/SunnyTask/Media/" + id + ".wav" : "");
        r.addProperty("ImgUrl", q.has("Img") ? base + "/SunnyTask/Media/" + s(q, "Img") + ".png" : "");
        r.addProperty("SecondContent", s(q, "SecondContent"));
        r.addProperty("WrongRate", wrongRate(task, q));
        if (q.has("Options")) {
            boolean pictures = s(q, "QuestionModel").matches("[MSY](4|15)");
            JsonArray options = new JsonArray();
            int n = 0;
            for (JsonElement e : q.getAsJsonArray("Options")) {
                JsonObject o = new JsonObject();
                o.addProperty("Sort", ++n);
                o.addProperty("IsAnswer", n == q.get("Answer").getAsInt() ? 1 : 0);
                o.addProperty("SelectItem", pictures ? "" : e.getAsString());
                o.addProperty("ImgUrl", pictures ? base + "/SunnyTask/Media/" + e.getAsString() + ".png" : "");
                options.add(o);
            }
            r.add("SelectList", options);
        }
        if (q.has("Blank")) {
            JsonArray blanks = new JsonArray();
            JsonObject b = new JsonObject();
            b.addProperty("Answer", s(q, "Blank"));
            blanks.add(b);
            r.add("BlankAnswer", blanks);
        }
        if (st != null) {
            JsonArray a = answer(st, id);
            if (a != null) {
                r.add("StuAnswer", stuAnswer(url(a.get(0).getAsString()), a.get(1).getAsInt(), a.get(2).getAsInt()));
            } else if (top && BIG.contains(s(q, "QuestionModel")) && !SCORED.contains(s(q, "QuestionModel"))) {
                // Ordering and matching: the parent's answer is its children's, once all are answered.
                boolean all = true;
                for (JsonElement k : q.getAsJsonArray("Children")) {
                    all &= answer(st, s(k, "QuestionID")) != null;
                }
                int score = score(st, q);
                if (all) {
                    r.add("StuAnswer", stuAnswer("", score == 100 ? 1 : 0, score));
                }
            }
            JsonArray rounds = st.getAsJsonObject("R").getAsJsonArray(id);
            if (rounds != null) {
                JsonArray list = new JsonArray();
                for (JsonElement e : rounds) {
                    JsonObject o = new JsonObject();
                    o.add("Round", e.getAsJsonArray().get(0));
                    o.add("StuScore", e.getAsJsonArray().get(1));
                    list.add(o);
                }
                r.add("ReadRecordList", list);
            }
            if (top && BIG.contains(s(q, "QuestionModel")) && r.has("StuAnswer")) {
                r.addProperty("Done", true);
            }
        }
        return r;
    }

    private JsonObject stuAnswer(String answer, int isRight, int score) {
        JsonObject o = new JsonObject();
        o.addProperty("Answer", answer);
        o.addProperty("IsRight", isRight);
        o.addProperty("StuScore", String.valueOf(score));
        return o;
    }

    /** What one page or child is worth for a student: 0-100, -1 while the teacher has not graded it, -2 when not answered. */
    private int score(JsonObject st, JsonObject q) {
        String model = s(q, "QuestionModel");
        JsonArray a = answer(st, s(q, "QuestionID"));
        if (!s(q, "ParentID").isEmpty()) {
            // A sentence read or recited without a score of its own counts as its whole reading.
            if (a == null && model.matches("M[12]|Y2[12]")) {
                return score(st, questions.get(s(q, "ParentID")));
            }
            return a == null ? -2 : SCORED.contains(model) ? a.get(2).getAsInt() : a.get(1).getAsInt() == 1 ? 100 : 0;
        }
        if (a != null || model.matches("Y2[12]")) {
            return a == null ? -2 : a.get(2).getAsInt();
        }
        JsonArray rounds = st.getAsJsonObject("R").getAsJsonArray(s(q, "QuestionID"));
        if (rounds != null) {
            int best = 0;
            for (JsonElement e : rounds) {
                best = Math.max(best, e.getAsJsonArray().get(1).getAsInt());
            }
            return best;
        }
        if (model.matches("M[12]")) {
            return -2;
        }
        int sum = 0;
        int none = 0;
        JsonArray kids = q.getAsJsonArray("Children");
        for (JsonElement k : kids) {
            int childScore = score(st, k.getAsJsonObject());
            if (childScore == -1) {
                return -1;
            }
            none += childScore == -2 ? 1 : 0;
            sum += Math.max(0, childScore);
        }
        return none == kids.size() ? -2 : sum / kids.size();
    }

    private boolean wrong(JsonObject st, JsonObject q) {
        int score = score(st, q);
        return score == -2 || score >= 0 && score < 60;
    }

    private int wrongRate(JsonObject task, JsonObject q) {
        List<JsonObject> handedIn = handedIn(task);
        int wrong = 0;
        for (JsonObject st : handedIn) {
            wrong += wrong(st, q) ? 1 : 0;
        }
        return handedIn.isEmpty() ? 0 : wrong * 100 / handedIn.size();
    }

    /** A student's score for the homework: the mean of its questions, -1 while any is waiting for the teacher. */
    private int taskScore(JsonObject task, JsonObject st) {
        int sum = 0;
        int n = 0;
        for (JsonElement e : task.getAsJsonArray("Questions")) {
            int questionScore = score(st, questions.get(s(e, "QuestionID")));
            if (questionScore == -1) {
                return -1;
            }
            sum += Math.max(0, questionScore);
            n++;
        }
        return n == 0 ? 0 : Math.round((float) sum / n);
    }

    private List<JsonObject> pages(JsonObject top) {
        List<JsonObject> list = new ArrayList<>();
        if (BIG.contains(s(top, "QuestionModel"))) {
            list.add(top);
        } else {
            for (JsonElement k : top.getAsJsonArray("Children")) {
                list.add(k.getAsJsonObject());
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- books

    private JsonElement units(String subjectID, String gradeID, String bookReel, String editionID) {
        JsonObject d = new JsonObject();
        d.addProperty("DefaultEditionID", editionID);
        d.addProperty("TopEditionName", editionName(editionID));
        JsonArray grades = new JsonArray();
        for (JsonElement g : data.getAsJsonArray("Grades")) {
            JsonObject o = new JsonObject();
            o.addProperty("GradeID", s(g, "GradeID"));
            o.addProperty("GradeName", s(g, "GradeName"));
            grades.add(o);
        }
        d.add("GradeList", grades);
        d.add("BookReelList", data.get("BookReels").deepCopy());
        d.add("EditionList", data.get("Editions").deepCopy());
        JsonArray units = new JsonArray();
        for (JsonElement b : data.getAsJsonArray("Books")) {
            if (!s(b, "SubjectID").equals(subjectID) || !s(b, "GradeID").equals(gradeID)
                    || !s(b, "BookReelID").equals(bookReel) || !s(b, "EditionID").equals(editionID)) {
                continue;
            }
            for (JsonElement e : b.getAsJsonObject().getAsJsonArray("Units")) {
                JsonObject unit = new JsonObject();
                for (String k : new String[]{"UnitID", "UnitName", "KeyWord"}) {
                    unit.add(k, e.getAsJsonObject().get(k));
                }
                JsonArray list = new JsonArray();
                for (JsonElement x : e.getAsJsonObject().getAsJsonArray("Questions")) {
                    JsonObject q = new JsonObject();
                    for (String k : new String[]{"QuestionID", "QuestionTitle", "UnitID", "Section", "Sort", "QuestionModel", "QuestionTime", "QuesTimes"}) {
                        q.add(k, x.getAsJsonObject().get(k));
                    }
                    list.add(q);
                }
                unit.add("QuestionList", list);
                units.add(unit);
            }
        }
        d.add("UnitList", units);
        return d;
    }

    // ---------------------------------------------------------------- students' answers

    private JsonElement saveStuAnswer(Map<String, String> p) {
        JsonObject st = openStuTask(p.get("StuTaskID"));
        JsonObject q = taskQuestion(st, p.get("QuestionID"));
        int isRight = "1".equals(p.get("IsRight")) ? 1 : 0;
        int minutes = number(p.get("SpendTime"));
        int score = SCORED.contains(s(q, "QuestionModel")) ? number(p.get("StuScore")) : isRight * 100;
        st.getAsJsonObject("A").add(s(q, "QuestionID"), answerOf(nz(p.get("StuAnswer")), isRight, score, minutes));
        work(st, minutes);
        message = "保存成功";
        return JsonNull.INSTANCE;
    }

    private JsonElement saveReadRecord(Map<String, String> p, JsonObject json) {
        JsonObject st = openStuTask(p.get("StuTaskID"));
        JsonObject q = taskQuestion(st, p.get("QuestionID"));
        if (!s(q, "QuestionModel").matches("M[12]") || !s(q, "ParentID").isEmpty()) {
            throw new Fail("该题不是跟读题");
        }
        String id = s(q, "QuestionID");
        JsonObject rec = st.getAsJsonObject("R");
        if (!rec.has(id)) {
            rec.add(id, new JsonArray());
        }
        JsonArray round = new JsonArray();
        round.add(number(p.get("Round")));
        round.add(number(p.get("StuScore")));
        rec.getAsJsonArray(id).add(round);
        JsonArray urls = new JsonArray();
        JsonArray sentences = json != null && json.has("ReadRecordList") ? json.getAsJsonArray("ReadRecordList") : new JsonArray();
        for (JsonElement e : sentences) {
            int score = number(s(e, "StuScore"));
            st.getAsJsonObject("A").add(s(e, "QuestionID"), answerOf(s(e, "StuAnswer"), score >= 60 ? 1 : 0, score, 0));
            JsonObject o = new JsonObject();
            o.addProperty("AudioUrl", s(e, "StuAnswer"));
            urls.add(o);
        }
        work(st, number(p.get("SpendTime")));
        // Once the required number of rounds is read, the best round is the answer.
        int required = 1;
        for (JsonElement e : taskOf(st).getAsJsonArray("Questions")) {
            required = s(e, "QuestionID").equals(id) ? e.getAsJsonObject().get("Round").getAsInt() : required;
        }
        if (rec.getAsJsonArray(id).size() >= required) {
            int best = 0;
            for (JsonElement e : rec.getAsJsonArray(id)) {
                best = Math.max(best, e.getAsJsonArray().get(1).getAsInt());
            }
            st.getAsJsonObject("A").add(id, answerOf("", best >= 60 ? 1 : 0, best, 0));
        }
        message = "保存成功";
        return urls;
    }

    private JsonElement saveWrongQue(Map<String, String> p, JsonObject json) {
        JsonObject st = stuTask(p.get("StuTaskID"));
        JsonObject q = taskQuestion(st, p.get("QuestionID"));
        JsonPrimitive id = new JsonPrimitive(s(q, "QuestionID"));
        st.getAsJsonArray("Fixed").remove(id);
        if ("1".equals(p.get("IsRight"))) {
            st.getAsJsonArray("Fixed").add(id);
        }
        message = "保存成功";
        return json != null && json.has("UrlList") ? json.get("UrlList") : JsonNull.INSTANCE;
    }

    private JsonElement submitTask(JsonObject st) {
        if (submitted(st)) {
            throw new Fail("作业已经提交过了");
        }
        st.addProperty("State", now() > taskOf(st).get("Deadline").getAsLong() ? 4 : 2);
        message = "提交作业成功";
        return JsonNull.INSTANCE;
    }

    private JsonElement correctQuestion(Map<String, String> p) {
        JsonObject st = stuTask(p.get("StuTaskID"));
        JsonObject q = taskQuestion(st, p.get("QuestionID"));
        if (!s(q, "QuestionModel").matches("Y2[012]") || !pages(s(q, "ParentID").isEmpty() ? q : questions.get(s(q, "ParentID"))).contains(q)) {
            throw new Fail("该题不需要老师评分");
        }
        JsonArray a = answer(st, s(q, "QuestionID"));
        if (a == null) {
            throw new Fail("该学生还没有作答");
        }
        int score;
        try {
            score = Integer.parseInt(nz(p.get("StuScore")));
        } catch (NumberFormatException e) {
            throw new Fail("请输入整数分数");
        }
        if (score < 0 || score > 100) {
            throw new Fail("请输入0-100的分数");
        }
        a.set(2, new JsonPrimitive(score));
        message = "评分成功";
        return JsonNull.INSTANCE;
    }

    // ---------------------------------------------------------------- lookups

    private JsonObject teacher(String id) {
        JsonObject t = id == null ? null : teachers.get(id);
        if (t == null) {
            throw new Fail("用户不存在");
        }
        return t;
    }

    private JsonObject task(String id) {
        JsonObject task = id == null ? null : tasks.get(id);
        if (task == null) {
            throw new Fail("作业不存在");
        }
        return task;
    }

    private JsonObject stuTask(String id) {
        JsonObject st = id == null ? null : stuTasks.get(id);
        if (st == null) {
            throw new Fail("作业不存在");
        }
        return st;
    }

    private JsonObject openStuTask(String id) {
        JsonObject st = stuTask(id);
        if (submitted(st)) {
            throw new Fail("作业已经提交过了");
        }
        return st;
    }

    private JsonObject taskOf(JsonObject st) {
        return tasks.get(s(st, "TaskID"));
    }

    /** The question (parent or child) if it belongs to the student's homework. */
    private JsonObject taskQuestion(JsonObject st, String id) {
        JsonObject q = id == null ? null : questions.get(id);
        if (q != null) {
            String top = s(q, "ParentID").isEmpty() ? id : s(q, "ParentID");
            for (JsonElement e : taskOf(st).getAsJsonArray("Questions")) {
                if (s(e, "QuestionID").equals(top)) {
                    return q;
                }
            }
        }
        throw new Fail("题目不存在");
    }

    private JsonObject byField(String key, String value) {
        for (JsonObject t : teachers.values()) {
            if (s(t, key).equals(value)) {
                return t;
            }
        }
        return null;
    }

    private JsonObject byPhone(String phone) {
        return phone == null || phone.isEmpty() ? null : byField("TelPhone", phone);
    }

    /** The teacher's classes for a subject ("" = all subjects), in the order of the data. */
    private List<String> teacherClasses(JsonObject t, String subjectID) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : t.getAsJsonObject("Teach").entrySet()) {
            if (subjectID.isEmpty() || subjectID.equals(e.getKey())) {
                for (JsonElement c : e.getValue().getAsJsonArray()) {
                    if (!ids.contains(c.getAsString())) {
                        ids.add(c.getAsString());
                    }
                }
            }
        }
        ids.sort((a, b) -> new ArrayList<>(classes.keySet()).indexOf(a) - new ArrayList<>(classes.keySet()).indexOf(b));
        return ids;
    }

    private JsonObject subject(String id) {
        JsonObject subject = find(data.getAsJsonArray("Subjects"), "SubjectID", id);
        return subject == null ? null : subject.deepCopy();
    }

    private String editionName(String id) {
        return s(find(data.getAsJsonArray("Editions"), "EditionID", id), "EditionName");
    }

    private List<JsonObject> stuTasksOf(JsonObject task) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : stuTasks.values()) {
            if (s(st, "TaskID").equals(s(task, "TaskID"))) {
                list.add(st);
            }
        }
        return list;
    }

    private List<JsonObject> handedIn(JsonObject task) {
        List<JsonObject> list = stuTasksOf(task);
        list.removeIf(st -> !submitted(st));
        return list;
    }

    private void addStuTask(JsonObject task, String studentID) {
        JsonObject st = new JsonObject();
        st.addProperty("StuTaskID", String.valueOf(++seq));
        st.addProperty("TaskID", s(task, "TaskID"));
        st.addProperty("StudentID", studentID);
        st.addProperty("State", 0);
        st.addProperty("Spend", 0);
        st.add("A", new JsonObject());
        st.add("R", new JsonObject());
        st.add("Fixed", new JsonArray());
        stuTasks.put(s(st, "StuTaskID"), st);
    }

    private void work(JsonObject st, int minutes) {
        st.addProperty("Spend", spend(st) + minutes);
        if (st.get("State").getAsInt() == 0) {
            st.addProperty("State", 1);
        }
    }

    private static JsonArray answerOf(String answer, int isRight, int score, int minutes) {
        JsonArray a = new JsonArray();
        a.add(answer);
        a.add(isRight);
        a.add(score);
        a.add(minutes);
        return a;
    }

    private static JsonArray answer(JsonObject st, String questionID) {
        JsonElement a = st.getAsJsonObject("A").get(questionID);
        return a == null ? null : a.getAsJsonArray();
    }

    private static int spend(JsonObject st) {
        return st.has("Spend") ? st.get("Spend").getAsInt() : 0;
    }

    private static boolean submitted(JsonObject st) {
        return isDone(st.get("State").getAsInt());
    }

    /** 2 = handed in on time, 4 = handed in late; 0 = not started, 1 = started. */
    private static boolean isDone(int state) {
        return state == 2 || state == 4;
    }

    private String url(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    // ---------------------------------------------------------------- small helpers

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (s(e, key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String s(JsonElement o, String key) {
        JsonElement v = o == null ? null : o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    /** A number the app sent as text ("85", "33.0", ""), whole. */
    static int number(String s) {
        try {
            return (int) Math.round(Double.parseDouble(s.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String date(JsonObject o, String key) {
        return o.has(key) ? format("yyyy-MM-dd'T'HH:mm:ss.SSS", o.get(key).getAsLong()) : null;
    }

    static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    static long now() {
        return System.currentTimeMillis();
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
