/*
 * Question-type codes, matched by constant name, plus the subset treated as big questions.
 */
package com.zalrino.sunnytask.info;

/**
 * 题型，常量名即服务器的题型代码（QuestionModel）
 */
public enum QuestionTypes {
    M1, M2, M8, M13, M16, S16, Y20, Y21, Y22;

    /**
     * 大题：整道大题作为一页，小题放在 SmallQuestions 里
     */
    public static String[] getBigQuestion() {
        // M13 and Y20 are not in this array, so those types are never grouped as big questions.
        return new String[]{M1.toString(), M2.toString(), M8.toString(), M16.toString(), S16.toString(),
                Y21.toString(), Y22.toString()};
    }
}
