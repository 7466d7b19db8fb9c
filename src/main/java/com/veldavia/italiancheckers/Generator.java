/*
 * Base for move generators that list the moves for one color on a board. Subclasses share the two
 * diagonal step arrays and the sort-weight constants, and maxSort starts at zero.
 */
package com.veldavia.italiancheckers;

import java.util.List;

public abstract class Generator {

    public NotationType notationType;
    protected byte[] DX_DIRECTION = {-1, 1};
    protected byte[] DY_DIRECTION = {-1, 1};

    protected static final int QUEENMOVE_SORT = 1;
    protected static final int QCHECKERCAPTURE_SORT = 2;
    protected static final int CCHECKERCAPTURE_SORT = 3;
    protected static final int TRANSFORMATION_SORT = 5;
    protected static final int QQUEENCAPTURE_SORT = 6;
    protected static final int CQUEENCAPTURE_SORT = 9;

    protected int maxSort = 0;

    public abstract List<Move> generate(Board board, int color);
}
