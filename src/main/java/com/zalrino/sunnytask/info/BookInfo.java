/*
 * Holds a grade and a book volume. All four values are set once in the constructor and then only
 * read, since there are no setters; the grade has a String ID and the volume an int ID.
 */
package com.zalrino.sunnytask.info;

/**
 * 书本信息：年级 + 册数（布置作业切换书本用）
 */
public class BookInfo {
    private String GradeID;
    private String GradeName;
    private int BookReelID;
    private String BookReelName;

    public BookInfo(String gradeID, String gradeName, int bookReelID, String bookReelName) {
        GradeID = gradeID;
        GradeName = gradeName;
        BookReelID = bookReelID;
        BookReelName = bookReelName;
    }

    public String getGradeID() {
        return GradeID;
    }

    public String getGradeName() {
        return GradeName;
    }

    public int getBookReelID() {
        return BookReelID;
    }

    public String getBookReelName() {
        return BookReelName;
    }
}
