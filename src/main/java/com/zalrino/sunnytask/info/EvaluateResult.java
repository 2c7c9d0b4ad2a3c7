/*
 * Spoken-evaluation result holding one score per sentence in lines. toString prints the list
 * through Line.toString, so one sentence scored 85 prints as
 * EvaluateResult{lines=[Line{score=85.0}]} when lines is an ArrayList.
 */
package com.zalrino.sunnytask.info;

import java.util.List;

/**
 * 口语评测结果，字段名即评测结果 JSON 的键
 */
public class EvaluateResult {
    private List<Line> lines;

    public List<Line> getLines() {
        return lines;
    }

    @Override
    public String toString() {
        return "EvaluateResult{lines=" + lines + "}";
    }

    /**
     * 一句的评测结果
     */
    public static class Line {
        private float score;

        public float getScore() {
            return score;
        }

        @Override
        public String toString() {
            return "Line{score=" + score + "}";
        }
    }
}
