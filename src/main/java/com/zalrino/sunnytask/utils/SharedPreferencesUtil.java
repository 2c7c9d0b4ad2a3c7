/*
 * Keeps the app's login session and UI settings in the default SharedPreferences through static
 * save/get pairs keyed by the string constants below. initPreferences must run before other calls,
 * because every method shares the static preferences field and most of them dereference it without
 * checking. Each save opens an editor, writes or removes keys, and commits synchronously. Each
 * getter reads one key with a fixed default. The two saveUserDataToPreferences overloads write a
 * login's fields in one commit. A grade id passes through getMap before it is stored, so the
 * stored value is a display name.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesUtil {
    
    /**
     * Preference keys, each tied to a value type by the methods below. USER_ROLE, Award, Source
     * and FristLaunch hold ints, and M1M2_ONE and IsOutLogin hold booleans. The other keys written
     * here hold strings. Reading a key with a getter of another type makes SharedPreferences throw
     * ClassCastException.
     */
    public static final String AppID = "APPID";
    /**
     * Despite the name, this key holds an int launch count read by getLaunchTimes, not a flag.
     */
    public static final String FristLaunch = "FIRSTLAUNCH";
    public static final String SecurityPhone = "SECURITYPHONE";//---------------绑定手机号码
    public static final String SelectGradeID = "SelectGradeID";
    public static final String Login = "LOGIN";
    public static final String Token = "TOKEN";
    public static final String SelectLastClassId = "SelectLastClassId";//---------------课时回顾
    public static final String StuTaskID = "StuTaskID";//---------------学生任务id
    public static final String SchoolID = "SCHOOL";
    public static final String Stage = "STAGE";
    public static final String Source = "SOURCE";
    public static final String AvatarUrl = "AVATAR_URL";
    public static final String SchoolName = "SchoolName";
    public static final String EDITION_ID = "EDITION_ID";//---------------教材版本编号
    public static final String LastLoginDate = "LASTLOGIN_DATE";
    public static final String Award = "AWARD";
    public static final String IsOutLogin = "ISOUTLOGIN";//---------------是否切换过账号
    
    public static final String USER_NAME = "USER_NAME";
    public static final String TRUE_NAME = "TRUE_NAME";
    public static final String USER_ID = "USER_ID";
    public static final String PASS_WORD = "PASS_WORD";
    public static final String USER_ROLE = "USER_ROLES";
    public static final String TelPhone = "TELPHONE";
    public static final String VERSIONUPDATA_DOWNLOAD = "VERSIONUPDATA_DOWNLOAD";//---------------是否下载
    public static final String M1M2_ONE = "M1M2_ONE";//---------------是否已经弹出M1/M2 画笔提示框
    public static final String ISRemoveRelation = "ISRemoveRelation";//---------------是否已经解除过亲子关系
    public static final String Subject = "SUBJECT";//---------------科目列表
    public static final String CurrentSubject = "CURRENTSUBJECT";//---------------当前科目
    /**
     * Process-wide handle, null until initPreferences sets it.
     */
    public static SharedPreferences preferences;
    
    public static void initPreferences(Context context) {
        // Only the first call binds a context. Later calls keep the existing instance even when
        // given a different context.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }
    
    /**
     * Writes every profile field of a login in one editor so they land in a single commit.
     * SchoolID is stored as its decimal string, so 1024 is read back by getSchoolId as "1024",
     * while role, award and source stay ints.
     */
    public static void saveUserDataToPreferences(String telPhone, String userID, String userName,
                                                 String password, int userRoles, String trueName, String avatarUrl,
                                                 int schoolID, String stage, String editionID, int award, String securityPhone, int source,
                                                 String lastLoginDate, String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TelPhone, telPhone);
        editor.putString(USER_ID, userID);
        editor.putString(USER_NAME, userName);
        editor.remove(PASS_WORD); // the password is not kept on the device
        editor.putInt(USER_ROLE, userRoles);
        editor.putString(TRUE_NAME, trueName);
        editor.putString(AvatarUrl, avatarUrl);
        editor.putString(SchoolID, String.valueOf(schoolID));
        editor.putString(Stage, stage);
        editor.putString(EDITION_ID, editionID);
        editor.putInt(Award, award);
        editor.putString(SecurityPhone, securityPhone);
        editor.putInt(Source, source);
        editor.putString(LastLoginDate, lastLoginDate);
        editor.putString(Token, token);
        // commit writes synchronously, so a getter called right after returns the new values.
        editor.commit();
    }
    
    /**
     * Shorter login save. Keys it does not touch (phone, token, stage, edition, avatar and others)
     * keep whatever an earlier save left in them.
     */
    public static void saveUserDataToPreferences(String userId, String userName, String passWord, String truename,
                                                 int role, int schoolID, String schoolname) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_NAME, userName);
        editor.remove(PASS_WORD); // the password is not kept on the device
        editor.putString(USER_ID, userId);
        editor.putString(TRUE_NAME, truename);
        editor.putString(SchoolID, "" + schoolID);
        // stored as int so that getRole can read it back
        editor.putInt(USER_ROLE, role);
        editor.commit();
    }
    
    public static void savaPsd(String psd) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PASS_WORD); // the password is not kept on the device
        editor.commit();
    }
    
    public static void savaEditionID(String editionID) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(EDITION_ID, editionID);
        editor.commit();
    }
    
    public static void putUserInfo(String userName, String userPsd) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_NAME, userName);
        editor.remove(PASS_WORD); // the password is not kept on the device
        editor.commit();
    }
    
    public static void saveAvatarUrl(String avatarUrl) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AvatarUrl, avatarUrl);
        editor.commit();
    }
    
    public static void saveSecurityPhone(String phone) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SecurityPhone, phone);
        editor.commit();
    }
    
    public static void saveTelPhone(String phone) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TelPhone, phone);
        editor.commit();
    }
    
    public static String getTelPhone() {
        String telPhone = preferences.getString(TelPhone, null);
        return telPhone;
    }
    
    public static String getUserID() {
        String userID = preferences.getString(USER_ID, null);
        return userID;
    }
    
    /**
     * Each method here that touches PASS_WORD removes it, so after any of them runs this returns
     * null.
     */
    public static String getPassWord() {
        String userPassword = preferences.getString(PASS_WORD, null);
        return userPassword;
    }
    
    public static String getUserName() {
        String userName = preferences.getString(USER_NAME, null);
        return userName;
    }
    
    public static String getToken() {
        String token = preferences.getString(Token, null);
        return token;
    }
    
    public static void savaToken(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Token, token);
        editor.commit();
    }
    
    public static String getTrueName() {
        String trueName = preferences.getString(TRUE_NAME, null);
        return trueName;
    }
    
    public static String getAvatarUrl() {
        String avatarUrl = preferences.getString(AvatarUrl, null);
        return avatarUrl;
    }
    
    public static String getSchoolId() {
        String schoolId = preferences.getString(SchoolID, null);
        return schoolId;
    }
    
    public static String getUserStage() {
        String userStage = preferences.getString(Stage, null);
        return userStage;
    }
    
    /**
     * Reads SecurityPhone, the bound phone. The TelPhone key is read by getTelPhone instead.
     */
    public static String getUserPhone() {
        String userPhone = preferences.getString(SecurityPhone, null);
        return userPhone;
    }
    
    public static int getRole() {
        // Falls back to 12 when no role has been saved.
        int userRole = preferences.getInt(USER_ROLE, 12);
        return userRole;
    }
    
    public static String getEditionID() {
        String editionId = preferences.getString(EDITION_ID, null);
        return editionId;
    }
    
    public static void saveSelectgradeid(String selectGradeID) {
        // Unlike most savers, this does nothing if initPreferences has not run yet.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Stores the display name from getMap, not the id: "3" is saved as "二", and an unknown
            // "14" is saved unchanged.
            editor.putString(SelectGradeID, getMap(selectGradeID).toString());
            editor.commit();
        }
    }
    
    public static void saveSelectClassId(String selectClassId) {
        // Same null guard as saveSelectgradeid, so an early call is dropped instead of crashing.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SelectLastClassId, selectClassId);
            editor.commit();
        }
    }
    
    public static String getSelectClassId() {
        String ClassId = preferences.getString(SelectLastClassId, null);
        return ClassId;
    }
    
    // maps a grade id to its display name; unknown ids are returned unchanged
    public static String getMap(String selectGradeID) {
        try {
            Map m = new HashMap();
            // -1 and 0 map to themselves, so these ids pass through as they are.
            m.put("-1", "-1");
            m.put("0", "0");
            m.put("1", "学前");
            m.put("2", "一");
            m.put("3", "二");
            m.put("4", "三");
            m.put("5", "四");
            m.put("6", "五");
            m.put("7", "六");
            m.put("8", "七");
            m.put("9", "八");
            m.put("10", "九");
            m.put("11", "高一");
            m.put("12", "高二");
            m.put("13", "高三");
            // For an id missing from the table, get returns null and toString throws. The catch
            // below swallows that before the assignment happens, so the original argument is
            // returned: "4" gives "三", "20" gives "20".
            selectGradeID = m.get(selectGradeID).toString();
        } catch (Exception e) {
            // Only the stack trace is printed, and the caller still gets a value.
            e.printStackTrace();
        }
        return selectGradeID;
    }
    
    public static void saveStuTaskID(String stuTaskID) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(StuTaskID, stuTaskID);
        editor.commit();
    }
    
    public static String getStuTaskID() {
        
        // Returns null when no task id has been saved.
        String stID = preferences.getString(StuTaskID, null);
        return stID;
    }
    
    public static String getSelectgradeid() {
        // Returns the grade's display name as written by saveSelectgradeid, not the numeric id.
        String selectGradeID = preferences.getString(SelectGradeID, null);
        return selectGradeID;
    }
    
    public static String getversiondata_isdownload() {
        // Stored as a string rather than a boolean, and null when never saved.
        String versionUpdateDownload = preferences.getString(VERSIONUPDATA_DOWNLOAD, null);
        return versionUpdateDownload;
    }
    
    public static void saveversiondata_isdownload(String versionUpdateDownload) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(VERSIONUPDATA_DOWNLOAD, versionUpdateDownload);
        editor.commit();
    }
    
    public static boolean getM1M2() {
        // False until saveM1M2 stores true.
        boolean m1m2One = preferences.getBoolean(M1M2_ONE, false);
        return m1m2One;
    }
    
    public static void saveM1M2(Boolean YesOrNo) {
        SharedPreferences.Editor editor = preferences.edit();
        // The Boolean argument is unboxed when passed to putBoolean.
        editor.putBoolean(M1M2_ONE, YesOrNo);
        editor.commit();
    }
    
    public static String getLoginType() {
        // Null when no login type has been saved.
        String loginType = preferences.getString(Login, null);
        return loginType;
    }
    
    public static void saveLoginType(String loginType) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Login, loginType);
        editor.commit();
    }
    
    public static int getLaunchTimes() {
        // Returns 0 before saveLaunchTimes has ever stored a count.
        int launchTimes = preferences.getInt(FristLaunch, 0);
        return launchTimes;
    }
    
    public static void saveLaunchTimes(int Times) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(FristLaunch, Times);
        editor.commit();
    }
    
    public static boolean IsOutLogin(){
        // False until saveIsOutLogin stores true.
        boolean isOutLogin=preferences.getBoolean(IsOutLogin, false);
        return isOutLogin;
    }
    
    public static void saveIsOutLogin(Boolean isOutLogin){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IsOutLogin, isOutLogin);
        editor.commit();
    }
    
    //保存科目列表信息
    public static void saveSubjectList(String subject){
        SharedPreferences.Editor editor = preferences.edit();
        // The subject list is kept as one opaque string, and any parsing is up to the caller.
        editor.putString(Subject,subject);
        editor.commit();
    }
    
    public static String getSubjectList(){
        String subjectList = preferences.getString(Subject, null);
        return subjectList;
    }
    
    public static void saveCurrentSubjectId(String currentSubject){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CurrentSubject,currentSubject);
        editor.commit();
    }
    
    public static String getCurrentSubjectId(){
        // Guards against null preferences and falls back to an empty string, unlike the other
        // getters, which return null for a missing key.
        return preferences != null ? preferences.getString(CurrentSubject,""):"";
    }
}
