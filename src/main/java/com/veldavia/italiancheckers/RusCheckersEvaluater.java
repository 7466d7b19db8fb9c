/*
 * Scores a position for the given color as material plus square bonuses, from white's side and
 * negated for color 2. Each enabled piece adds its base value and a table bonus at [y - 2][x - 2].
 * Checkers use separate white and black tables, while queens share one. A private helper counts
 * base values only.
 */
package com.veldavia.italiancheckers;

import java.util.ArrayList;

public class RusCheckersEvaluater extends Evaluater {
    protected final int CHECKER_VALUE = 100;
    protected final int QUEEN_VALUE = 300;

    /**
     * Sets the inherited piece values read by the scoring methods.
     */
    public RusCheckersEvaluater() {
        checkerValue = CHECKER_VALUE;
        queenValue = QUEEN_VALUE;
        onlyMaterial = true;
    }

    public float evaluate(int color) {
        float result = 0;
        byte i;
        Field f;
        ArrayList<Field> whiteFigures = board.getWhiteFigures();

        if (whiteFigures.size() > 0) {
            for (i = 0; i < whiteFigures.size(); i++) {
                f = whiteFigures.get(i);
                if (f.enable) {
                    // A white checker at x 3, y 4 adds 100 plus WHITE_CHECKER_FIELDS[2][1];
                    // coordinates below 2 would index out of range.
                    if (f.figure == Types.CHECKER)
                        result += checkerValue + RusCheckersFieldsValues.WHITE_CHECKER_FIELDS[f.y - 2][f.x - 2];
                    else
                        result += queenValue + RusCheckersFieldsValues.QUEEN_FIELDS[f.y - 2][f.x - 2];
                }
            }
        }
        ArrayList<Field> blackFigures = board.getBlackFigures();
        if (blackFigures.size() > 0) {
            for (i = 0; i < blackFigures.size(); i++) {
                f = blackFigures.get(i);
                if (f.enable) {
                    if (f.figure == Types.CHECKER)
                        result -= checkerValue + RusCheckersFieldsValues.BLACK_CHECKER_FIELDS[f.y - 2][f.x - 2];
                    else
                        result -= queenValue + RusCheckersFieldsValues.QUEEN_FIELDS[f.y - 2][f.x - 2];
                }
            }

        }
        // Negating for color 2 makes a positive result always mean good for the side asked about.
        if (color == 2)
            return -result;
        return result;
    }

    /**
     * Base values only: white with three checkers and a queen against four black checkers gives
     * 600 - 400 = 200, or -200 for color 2.
     */
    private float evaluateMaterial(int color) {
        float result = 0;
        byte i;
        ArrayList<Field> whiteFigures = board.getWhiteFigures();
        if (whiteFigures.size() > 0) {
            for (i = 0; i < whiteFigures.size(); i++) {
                if (whiteFigures.get(i).enable) {
                    result += (whiteFigures.get(i).figure == Types.CHECKER) ?
                            checkerValue : queenValue;
                }

            }
        }
        ArrayList<Field> blackFigures = board.getBlackFigures();
        if (blackFigures.size() > 0) {
            for (i = 0; i < blackFigures.size(); i++) {
                if (blackFigures.get(i).enable) {
                    result -= (blackFigures.get(i).figure == Types.CHECKER) ?
                            checkerValue : queenValue;
                }
            }

        }
        return (color == 2) ? -result : result;
    }

    /**
     * Computes the same material-plus-table sum as evaluate.
     */
    private float evaluateWithMaterial(int color) {
        float result = 0;
        Field f;
        byte i;
        ArrayList<Field> whiteFigures = board.getWhiteFigures();
        if (whiteFigures.size() > 0) {
            for (i = 0; i < whiteFigures.size(); i++) {
                f = whiteFigures.get(i);
                if (f.enable) {
                    if (f.figure == Types.CHECKER)
                        result += checkerValue + RusCheckersFieldsValues.WHITE_CHECKER_FIELDS[f.y - 2][f.x - 2];
                    else
                        result += queenValue + RusCheckersFieldsValues.QUEEN_FIELDS[f.y - 2][f.x - 2];
                }
            }

        }
        ArrayList<Field> blackFigures = board.getBlackFigures();
        if (blackFigures.size() > 0) {
            for (i = 0; i < blackFigures.size(); i++) {
                f = blackFigures.get(i);
                if (f.enable) {
                    if (f.figure == Types.CHECKER)
                        result -= checkerValue + RusCheckersFieldsValues.BLACK_CHECKER_FIELDS[f.y - 2][f.x - 2];
                    else
                        result -= queenValue + RusCheckersFieldsValues.QUEEN_FIELDS[f.y - 2][f.x - 2];
                }

            }
        }

        return (color == 2) ? -result : result;
    }

}
