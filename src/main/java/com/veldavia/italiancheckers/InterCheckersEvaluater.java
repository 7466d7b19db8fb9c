/*
 * Scores an international checkers position as material plus per-square bonuses, from the side of
 * the requested color. White figures add to the sum and black figures subtract from it, so the raw
 * sum is from white's side and is negated when color is 2. Only figures whose enable flag is set
 * are counted.
 */
package com.veldavia.italiancheckers;

import java.util.ArrayList;

public class InterCheckersEvaluater extends Evaluater {

    /**
     * A queen is worth three checkers in material terms.
     */
    protected final int CHECKER_VALUE = 100;
    protected final int QUEEN_VALUE = 300;

    public InterCheckersEvaluater() {
        checkerValue = CHECKER_VALUE;
        queenValue = QUEEN_VALUE;
        // Game sets this back to false right after construction.
        onlyMaterial = true;
    }

    public float evaluate(int color) {
        // Positional values are always included, regardless of onlyMaterial
        return evaluateWithMaterial(color);
    }

    private float evaluateMaterial(int color) {
        float score = 0;
        ArrayList<Field> figures;

        figures = board.getWhiteFigures();
        int count = figures.size();
        if (count > 0) {
            for (byte i = 0; i < figures.size(); i++) {
                if (figures.get(i).enable)
                    score += figures.get(i).figure == Types.CHECKER ? checkerValue : queenValue;
            }
        }

        figures = board.getBlackFigures();
        count = figures.size();
        if (count > 0) {
            for (byte i = 0; i < figures.size(); i++) {
                if (figures.get(i).enable)
                    score -= figures.get(i).figure == Types.CHECKER ? checkerValue : queenValue;
            }
        }

        if (color == 2)
            score = -score;

        return score;
    }

    /**
     * Each enabled figure adds its base value plus a table bonus indexed by y-2 and x-2, so board
     * coordinates are two higher than table indices. For example, a white checker at x=3, y=5
     * reads WHITE_CHECKER_FIELDS[3][1].
     */
    private float evaluateWithMaterial(int color) {
        float score = 0;
        ArrayList<Field> figures;

        figures = board.getWhiteFigures();
        int count = figures.size();
        if(count > 0) {
            for (byte i = 0; i < figures.size(); i++) {
                if (figures.get(i).enable) {
                    if(figures.get(i).figure == Types.CHECKER) {
                        score += checkerValue;
                        score += InterCheckersFieldsValues.WHITE_CHECKER_FIELDS[figures.get(i).y-2][figures.get(i).x-2];
                    } else {
                        score += queenValue;
                        score += InterCheckersFieldsValues.QUEEN_FIELDS[figures.get(i).y-2][figures.get(i).x-2];
                    }
                }
            }
        }

        figures = board.getBlackFigures();
        if(figures.size() > 0) {
            for (byte i = 0; i < figures.size(); i++) {
                if (figures.get(i).enable) {
                    if(figures.get(i).figure == Types.CHECKER) {
                        score -= checkerValue;
                        // Black checkers use their own table, while queens of both colors share
                        // QUEEN_FIELDS.
                        score -= InterCheckersFieldsValues.BLACK_CHECKER_FIELDS[figures.get(i).y-2][figures.get(i).x-2];
                    } else {
                        score -= queenValue;
                        score -= InterCheckersFieldsValues.QUEEN_FIELDS[figures.get(i).y-2][figures.get(i).x-2];
                    }
                }
            }
        }

        // For example, if white totals 300 and black totals 400, the raw score is -100, so color 1
        // gets -100 and color 2 gets 100.
        if (color == 2)
            score = -score;

        return score;
    }
}
