/*
 * Holds the data part of the unit-listing response used when assigning homework: a default
 * edition, a textbook name, and lists of grades, book volumes, editions and units, where each unit
 * carries its questions. The object is filled from the response and read through getters. Only
 * QuestionInfo has setters, for the follow-read count and the client-side selected flag. GradeInfo
 * and BookReelInfo are non-static, so an instance can exist only through an enclosing AllUnitInfo,
 * while EditionInfo, UnitInfo and QuestionInfo are static and can be created on their own.
 */
package com.zalrino.sunnytask.info;

import java.util.ArrayList;

/**
 * 布置作业：单元、年级、册数、教材版本信息（GetUnits / GetUnitsByCondition 的 Data 部分）
 * Field names are the JSON keys. GradeInfo and BookReelInfo are inner classes, because
 * QuestionUtil builds them with allUnitInfo.new ...
 */
public class AllUnitInfo {
    /**
     * Kept as text, while EditionInfo.EditionID is an int, so matching this default against the
     * edition list needs a conversion.
     */
    private String DefaultEditionID;// 默认教材版本ID
    private String TopEditionName;// 教材名
    private ArrayList<GradeInfo> GradeList;// 年级
    private ArrayList<BookReelInfo> BookReelList;// 册数（上册/下册）
    private ArrayList<EditionInfo> EditionList;// 教材版本
    private ArrayList<UnitInfo> UnitList;// 单元

    public String getDefaultEditionID() {
        return DefaultEditionID;
    }

    public String getTopEditionName() {
        return TopEditionName;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that changes it changes what
     * every other holder of this object sees.
     */
    public ArrayList<GradeInfo> getGradeList() {
        return GradeList;
    }

    public ArrayList<BookReelInfo> getBookReelList() {
        return BookReelList;
    }

    public ArrayList<EditionInfo> getEditionList() {
        return EditionList;
    }

    public ArrayList<UnitInfo> getUnitList() {
        return UnitList;
    }

    /**
     * 年级
     */
    public class GradeInfo {
        private String GradeID;
        private String GradeName;

        public GradeInfo(String gradeID, String gradeName) {
            GradeID = gradeID;
            GradeName = gradeName;
        }

        public String getGradeID() {
            return GradeID;
        }

        public String getGradeName() {
            return GradeName;
        }
    }

    /**
     * 册数
     */
    public class BookReelInfo {
        /**
         * Numeric, unlike GradeID, which is also how BookInfo stores the volume, so volumes are
         * compared as ints.
         */
        private int BookReelID;
        private String BookReelName;

        public BookReelInfo(int bookReelID, String bookReelName) {
            BookReelID = bookReelID;
            BookReelName = bookReelName;
        }

        public int getBookReelID() {
            return BookReelID;
        }

        public String getBookReelName() {
            return BookReelName;
        }
    }

    /**
     * 教材版本
     */
    public static class EditionInfo {
        private int EditionID;
        private String EditionName;

        public int getEditionID() {
            return EditionID;
        }

        public String getEditionName() {
            return EditionName;
        }
    }

    /**
     * 单元
     */
    public static class UnitInfo {
        private int UnitID;
        private String UnitName;
        private String KeyWord;// 单元关键字
        private ArrayList<QuestionInfo> QuestionList;

        public int getUnitID() {
            return UnitID;
        }

        public String getUnitName() {
            return UnitName;
        }

        public String getKeyWord() {
            return KeyWord;
        }

        public ArrayList<QuestionInfo> getQuestionList() {
            return QuestionList;
        }
    }

    /**
     * 单元里的题目
     */
    public static class QuestionInfo {
        private String QuestionID;
        private String QuestionTitle;
        /**
         * A String here, while UnitInfo.UnitID is an int, so linking a question back to its unit
         * needs a conversion.
         */
        private String UnitID;
        private String Section;// 题目类型，如 "Part A"
        private int Sort;
        private String QuestionModel;// 题型，M1、M2 ...
        private int QuestionTime;// 做题时间（秒）
        /**
         * Has a setter so the client can change the follow-read count after the list is loaded.
         */
        private int QuesTimes;// 跟读次数
        /**
         * Starts false on each new object and changes only through setSelect.
         */
        private boolean isSelect;// 是否已选（本地）

        public String getQuestionID() {
            return QuestionID;
        }

        public String getQuestionTitle() {
            return QuestionTitle;
        }

        public String getUnitID() {
            return UnitID;
        }

        public String getSection() {
            return Section;
        }

        public int getSort() {
            return Sort;
        }

        public String getQuestionModel() {
            return QuestionModel;
        }

        public int getQuestionTime() {
            return QuestionTime;
        }

        public int getQuesTimes() {
            return QuesTimes;
        }

        public void setQuesTimes(int quesTimes) {
            QuesTimes = quesTimes;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }
}
