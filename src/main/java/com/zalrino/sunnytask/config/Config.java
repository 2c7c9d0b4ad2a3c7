/*
 * Builds every server endpoint URL and local folder path as static fields, computed once when the
 * class loads. Two base hosts come from JVM system properties with fallback defaults. IP feeds the
 * APIUrl endpoints and the upload handler, while NEWIP feeds the NEW-prefixed endpoints under the
 * TeacherTask path. Static initializers run in declaration order, so each base must stay declared
 * above the constants that append to it.
 */
package com.zalrino.sunnytask.config;

public class Config {
    /**
     * This shared path segment of the NEW endpoints is joined only to NEWIP, never to IP.
     */
    public static final String APPBODY = "/SunnyTask/Api/TeacherTask/";
    /**
     * The property is read once at class load. Setting sunnytask.ip afterwards changes none of the
     * URLs, because every dependent constant was already built from this value.
     */
    public static final String IP = System.getProperty("sunnytask.ip", "https://portal.example");
    public static final String NEWIP = System.getProperty("sunnytask.newip", "https://api.portal.example");
    /**
     * The two bases differ in their trailing path. APIUrl ends at /Api/, so its endpoints add a
     * controller such as Account/ or TeacherTask/, while NEWAPIUrl already ends in TeacherTask/.
     */
    public static final String APIUrl = IP + "/SunnyTask/Api/";
    public static final String NEWAPIUrl = NEWIP + APPBODY;
    public static final String saveImageUrl = APIUrl + "Account/UploadAvatar";
    /**
     * Built from IP rather than APIUrl, so it skips the /Api/ segment and sits directly under
     * /SunnyTask/.
     */
    public static final String HeadImageUploadUrl = Config.IP + "/SunnyTask/FileUploadHandler.ashx";

    public static final String VerifyAndGetUser = APIUrl + "Account/VerifyAndGetUser"; //通过验证码和手机号获取用户信息

    // 发送验证码url
    public static final String SendVerifyCodeUrl = APIUrl + "Account/SendVerifyCode";

    // 判断验证码是否正确以及手机号码是否存在
    public static final String VerifyAndBindUrl = APIUrl + "Account/VerifyAndBind";

    // 验证码登录之后在绑定
    public static final String ConfirmBind = APIUrl + "Account/ConfirmBind";

    // 修改密码
    public static final String ResetPsdUrl = APIUrl + "Account/ModifyPassword";

    // 可以通过手机号重置密码
    public static final String ResetPassword = APIUrl + "Account/ResetPassword";

    // 手机号登录
    public static final String LoginByPhone = APIUrl + "Account/LoginByPhone";

    // 用户名登录
    public static final String LoginByName = APIUrl + "Account/LoginByUserName";

    // 获得省市区
    public static final String GetDistricts = APIUrl + "Account/GetDistricts";

    //获取学校
    public static final String GetSchools = APIUrl + "Account/GetSchools";

    //根据名字获取账号
    public static final String GetUserByUserName = APIUrl + "Account/GetUserByUserName";

    //根据真实名字获取账号
    public static final String GetUserByTrueName = APIUrl + "Account/GetUserByTrueName";

    //LoginByTrueName
    public static final String LoginByTrueName = APIUrl + "Account/LoginByTrueName";

    //获取信息列
    public static final String GetSchoolMessages = APIUrl + "Account/GetSchoolMessages";

    // 获取系统时间
    public static final String GetSysTime = APIUrl + "TeacherTask/GetSysTime";

    // 获取班级
    public static final String GetClassesByTeaID = APIUrl + "TeacherTask/GetClassesByTeaID";

    //AndroidSendSchoolMessage
    public static final String SendSchoolMessage = APIUrl + "Account/AndroidSendSchoolMessage";

    //AddTask
    public static final String AddTask = APIUrl + "TeacherTask/AndroidAddTask";
    /**
     * AddTask resolves to IP + /SunnyTask/Api/TeacherTask/AndroidAddTask, while this one resolves
     * to NEWIP + /SunnyTask/Api/TeacherTask/AddTask, so the pair differs in both host and action
     * name.
     */
    public static final String NEWAddTask = NEWAPIUrl + "AddTask";

    //PushNewTask
    public static final String PushNewTask = APIUrl + "TeacherTask/PushNewTask";

    //StudentTask/SaveReadRecord
    public static final String SaveReadRecord = APIUrl + "StudentTask/SaveReadRecord";

    //GetStuTaskDetails
    public static final String GetStuTaskDetails = APIUrl + "StudentTask/GetStuTaskDetails";
    public static final String NEWGetStuTaskDetails = NEWAPIUrl + "GetStuTaskDetails";

    //GetStuTaskReport
    public static final String GetStuTaskReport = APIUrl + "StudentTask/GetStuTaskReport";
    public static final String NEWGetStuTaskReport = NEWAPIUrl + "GetStuTaskReport";

    //GetStuWrongQuestions
    public static final String GetStuWrongQuestions = APIUrl + "StudentTask/GetStuWrongQuestions";

    //GetWrongAnalysis
    public static final String GetWrongAnalysis = APIUrl + "TeacherTask/GetWrongAnalysis";
    public static final String NEWGetWrongAnalysis = NEWAPIUrl + "GetWrongAnalysis";

    //GetWrongQuestions
    public static final String GetWrongQuestions = APIUrl + "TeacherTask/GetWrongQuestions";

    //getTaskDetails
    public static final String GetTaskDetails = APIUrl + "TeacherTask/GetTaskDetails";
    /**
     * Each NEW constant stands beside its older counterpart and both stay usable, so the host a
     * call reaches depends only on which constant the caller picks.
     */
    public static final String NEWGetTaskDetails = NEWAPIUrl + "GetTaskDetails";

    // AppID
    public static final String AppID = "YOUR_APP_ID";

    // getSaveStuAnswer
    public static final String SubmitTask = APIUrl + "StudentTask/SubmitTask";
    public static final String SaveStuAnswer = APIUrl + "StudentTask/SaveStuAnswer";
    /**
     * Resolves to the same URL as SaveStuWrongQue further down.
     */
    public static final String SaveWrongTwo = APIUrl + "StudentTask/SaveStuWrongQue";

    // GetClassTasks
    public static final String GetClassTasks = APIUrl + "TeacherTask/GetClassTasks";
    public static final String NEWGetClassTasks = NEWAPIUrl + "GetClassTasks";
    // CheckBeforeUndoTask
    public static final String CheckBeforeUndoTask = APIUrl + "TeacherTask/CheckBeforeUndoTask";

    // ConfirmUndoTask
    public static final String ConfirmUndoTask = APIUrl + "TeacherTask/ConfirmUndoTask";
    public static final String NEWConfirmUndoTask = NEWAPIUrl + "ConfirmUndoTask";

    public static final String GetUnitsByCondition = APIUrl + "TeacherTask/GetUnitsByCondition";

    public static final String GetUnitsByMOD = APIUrl + "TeacherTask/GetUnits";

    public static final String GetCities = APIUrl + "Account/GetCities";

    public static final String FeedBackUrl = APIUrl + "Account/SendFeedback";

    // 退出
    public static final String ExtiUrl = APIUrl + "Account/Logout";
    // 下载mp3路径
    public static String APP_FOLDER = "/zalriNo_sunnytask/";
    public static String MAIN_FOLDER_URL = APP_FOLDER + "QuestionFiles/";
    /**
     * Both folder names start and end with a slash, so appending one to a path that already ends
     * in a slash gives a double slash.
     */
    public static String IMG_FOLDER = "/Img/";
    public static String MP3_FOLDER = "/Mp3/";
    /**
     * These three-digit strings are in no sorted order, so a lookup must scan the whole array. The
     * array is public and not final, so any code can replace it or edit its entries.
     */
    public static String[] phone_nunber = {"134", "135", "136", "137", "138", "139", "150", "151", "152", "157", "158", "159", "182", "183", "184", "187", "188", "178", "147", "130", "131", "132", "155", "156", "185", "186", "176", "145", "133", "153", "180", "181", "189", "177", "170"};
    /**
     * This and the fields below are mutable statics, so code that reassigns one changes the URL
     * for every later reader.
     */
    public static String AppUpdateUrl = APIUrl + "Account/GetLatestAppVersion";
    public static String UPDATEVERSIONAPPID = "YOUR_UPDATE_APP_ID";
    public static String SaveStuWrongQue = APIUrl+"StudentTask/SaveStuWrongQue";
    public static String CorrectQuestion = APIUrl+"TeacherTask/CorrectQuestion";
    public static String NEWCorrectQuestion = NEWAPIUrl+"CorrectQuestion";
    public static final String GetAreaListByGPS = APIUrl+"Account/GetAreaListByGPS";
}
