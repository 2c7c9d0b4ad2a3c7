/*
 * Carries one user's record as public fields, each with a getter and a setter, and no other logic.
 * Values are stored and returned exactly as given, lists included, so a caller that changes a
 * returned list changes the one held here. The edition accessors and the MOD_ED accessors read and
 * write the same field.
 */
package com.zalrino.sunnytask.info;

import java.util.ArrayList;

public class UserBean {

    /**
     * The fields are public, so code may read or assign them directly without the setters; the
     * accessors add no checks.
     */
    public String UserID;
    public String UserName;
    /**
     * The primitive ints UserRoles, SchoolID, Award and Source read 0 when never set; the String
     * and list fields read null.
     */
    public int UserRoles;
    public String TrueName;
    public String AvatarUrl;
    public int SchoolID;
    public String Stage;
    public int Award;
    public String SecurityPhone;
    public String TelPhone;
    public int Source;
    public String LastLoginDate;
    public String Token;
    /**
     * MOD_ED is reached through two accessor pairs, getMOD_ED/setMOD_ED and
     * getEditionID/setEditionID, so a write through either pair is seen by both. MOD_EDName is a
     * separate field and is not updated with it.
     */
    public String MOD_ED;
    /**
     * UserCount is held as text, not as a number, so parse it before doing arithmetic.
     */
    public String UserCount;
    public String GradeID;
    public String GradeName;
    public String BookReelID;
    public String ClassID;
    public String MOD_EDName;
    /**
     * Phone, SecurityPhone and TelPhone are three separate fields, and setting one does not fill
     * the others.
     */
    public String Phone;
    /**
     * BookInfo is written fully qualified because it comes from the bean package and is not
     * imported; SubjectInfo comes from this package.
     */
    public ArrayList<com.zalrino.sunnytask.bean.BookInfo> BookList;
    public ArrayList<SubjectInfo> SubjectList;

    public ArrayList<SubjectInfo> getSubjectList() {
        return SubjectList;
    }

    /**
     * Stores the given list reference, so later changes by the caller show up here; null is
     * accepted and returned as is.
     */
    public void setSubjectList(ArrayList<SubjectInfo> subjectList) {
        SubjectList = subjectList;
    }

    public String getMOD_EDName() {
        return MOD_EDName;
    }

    public void setMOD_EDName(String mOD_EDName) {
        MOD_EDName = mOD_EDName;
    }

    public String getGradeID() {
        return GradeID;
    }

    public void setGradeID(String gradeID) {
        GradeID = gradeID;
    }

    public String getGradeName() {
        return GradeName;
    }

    public void setGradeName(String gradeName) {
        GradeName = gradeName;
    }

    public String getBookReelID() {
        return BookReelID;
    }

    public void setBookReelID(String bookReelID) {
        BookReelID = bookReelID;
    }

    public String getClassID() {
        return ClassID;
    }

    public void setClassID(String classID) {
        ClassID = classID;
    }

    public ArrayList<com.zalrino.sunnytask.bean.BookInfo> getBookList() {
        return BookList;
    }

    public void setBookList(ArrayList<com.zalrino.sunnytask.bean.BookInfo> bookList) {
        BookList = bookList;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getEditionID() {
        return MOD_ED;
    }

    /**
     * Overwrites MOD_ED, so getMOD_ED returns the same value afterwards.
     */
    public void setEditionID(String editionID) {
        MOD_ED = editionID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getUserRoles() {
        return UserRoles;
    }

    public void setUserRoles(int userRoles) {
        UserRoles = userRoles;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

    public String getAvatarUrl() {
        return AvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        AvatarUrl = avatarUrl;
    }

    public int getSchoolID() {
        return SchoolID;
    }

    public void setSchoolID(int schoolID) {
        SchoolID = schoolID;
    }

    public String getStage() {
        return Stage;
    }

    public void setStage(String stage) {
        Stage = stage;
    }

    public int getAward() {
        return Award;
    }

    public void setAward(int award) {
        Award = award;
    }

    public String getSecurityPhone() {
        return SecurityPhone;
    }

    public void setSecurityPhone(String securityPhone) {
        SecurityPhone = securityPhone;
    }

    public String getTelPhone() {
        return TelPhone;
    }

    public void setTelPhone(String telPhone) {
        TelPhone = telPhone;
    }

    public int getSource() {
        return Source;
    }

    public void setSource(int source) {
        Source = source;
    }

    public String getLastLoginDate() {
        return LastLoginDate;
    }

    public void setLastLoginDate(String lastLoginDate) {
        LastLoginDate = lastLoginDate;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getMOD_ED() {
        return MOD_ED;
    }

    public void setMOD_ED(String MOD_ED) {
        this.MOD_ED = MOD_ED;
    }

    /**
     * Returns the count as stored text, or null when it was never set.
     */
    public String getUserCount() {
        return UserCount;
    }

    public void setUserCount(String userCount) {
        UserCount = userCount;
    }

}
