/*
 * Shared constants and static helpers for a checkers engine: integer codes for pieces and cells,
 * score bounds, padded board templates for the 8x8 and 10x10 boards, and functions over Move. A
 * move stores src and dst as single square indices whose row stride is the board width. strToMove
 * and moveToStr convert between those indices and two-digit column-row tokens joined by "-" for a
 * quiet move or ":" for each capture step. copyMove gives a move with its own lists, and
 * moveInMoves tests a parsed move against a generated list.
 */
package com.veldavia.italiancheckers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Types {
    /**
     * Piece codes are bit combinations: 1 and 2 mark the colour, 4 a plain checker and 8 a queen,
     * so WHITE_CHECKER is 4|1 = 5 and BLACK_QUEEN is 8|2 = 10.
     */
    public static final int CHECKER = 4;
    public static final int WHITE_CHECKER = 5;
    public static final int BLACK_CHECKER = 6;
    public static final int CHECKER_QUEEN = 8;
    public static final int WHITE_QUEEN = 9;
    public static final int BLACK_QUEEN = 10;
    public static final int WHITE_FIGURE = 1;
    public static final int BLACK_FIGURE = 2;

    /**
     * Equals WHITE_FIGURE | BLACK_FIGURE, so a mask of 3 keeps the colour bits of any piece code.
     */
    public static final int BLACK_AND_WHITE = 3;
    public static final int EMPTY_FIELD = 0;

    public static final int CHECKER_VALUE = 100;

    /**
     * MIN_SCORE is the starting score given by getEmptyMove, the lowest score defined in this
     * class.
     */
    public static final int MAX_SCORE = 1000000;
    public static final int MIN_SCORE = -1000000;

    /**
     * These sizes are one less than the board width; the formatting and parsing code uses
     * boardSize+1 as the row stride, giving 8 for this board and 10 for the international one.
     */
    public static final int BOARD_SIZE = 7;
    public static final int INTER_BOARD_SIZE = 9;

    /**
     * Matches the number of 5s and of 6s in INIT_CHECKERS_POSITION: three rows of four pieces per
     * side.
     */
    public static final int CHECKERS_COUNT = 12;
    /**
     * Matches INIT_INTER_CHECKERS_POSITION: four rows of five pieces per side.
     */
    public static final int INTER_CHECKERS_COUNT = 20;

    // Boards are padded with a two-cell border of 252 values around the playable area
    public static int EMPTY_CHECKERS_POSITION[][] = {
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252}
    };

    /**
     * Same layout as the 8x8 template, with a 10x10 playable area inside a 14x14 array.
     */
    public static int EMPTY_INTER_CHECKERS_POSITION[][] = {
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252,   0,   0,   0,   0,   0,   0,   0,   0,   0,   0, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252}
    };

    /**
     * Black pieces (6) fill the top three playable rows and white pieces (5) the bottom three,
     * with two empty rows between them. The array is one public, mutable, shared instance, so any
     * write to it is seen by every other user.
     */
    public static int INIT_CHECKERS_POSITION[][] = {
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 6,   0,   6,   0,   6,   0,   6,   0,   252, 252},
            {252, 252, 0,   6,   0,   6,   0,   6,   0,   6,   252, 252},
            {252, 252, 6,   0,   6,   0,   6,   0,   6,   0,   252, 252},
            {252, 252, 0,   0,   0,   0,   0,   0,   0,   0,   252, 252},
            {252, 252, 0,   0,   0,   0,   0,   0,   0,   0,   252, 252},
            {252, 252, 0,   5,   0,   5,   0,   5,   0,   5,   252, 252},
            {252, 252, 5,   0,   5,   0,   5,   0,   5,   0,   252, 252},
            {252, 252, 0,   5,   0,   5,   0,   5,   0,   5,   252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252}
    };

    /**
     * Black fills the top four playable rows and white the bottom four, leaving two empty rows in
     * the middle.
     */
    public static int INIT_INTER_CHECKERS_POSITION[][] = {
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 0,   6,   0,   6,   0,   6,   0,   6,   0,   6,   252, 252},
            {252, 252, 6,   0,   6,   0,   6,   0,   6,   0,   6,   0,   252, 252},
            {252, 252, 0,   6,   0,   6,   0,   6,   0,   6,   0,   6,   252, 252},
            {252, 252, 6,   0,   6,   0,   6,   0,   6,   0,   6,   0,   252, 252},
            {252, 252, 0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   252, 252},
            {252, 252, 0,   0,   0,   0,   0,   0,   0,   0,   0,   0,   252, 252},
            {252, 252, 0,   5,   0,   5,   0,   5,   0,   5,   0,   5,   252, 252},
            {252, 252, 5,   0,   5,   0,   5,   0,   5,   0,   5,   0,   252, 252},
            {252, 252, 0,   5,   0,   5,   0,   5,   0,   5,   0,   5,   252, 252},
            {252, 252, 5,   0,   5,   0,   5,   0,   5,   0,   5,   0,   252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252},
            {252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252, 252}
    };

    static public boolean moveIsCapture(Move checkerMove){
        // A move counts as a capture only when its captured list exists and is non-empty; a null
        // list means a quiet move.
        if(checkerMove.captured != null && checkerMove.captured.size() > 0){
            return true;
        }
        return false;
    }

    static public boolean moveIsEmpty(Move move){
        // The zero source and zero destination pair serves as the empty-move marker here.
        return move.src == 0 && move.dst == 0;
    }

    static public Move getEmptyMove(){
        Move move = new Move();
        move.fields = null;
        move.captured = null;
        move.initFigure = Types.EMPTY_FIELD;
        move.finalFigure = Types.EMPTY_FIELD;
        move.transformation = false;
        // The score starts at MIN_SCORE, so any move scored later with a higher value replaces
        // this one when scores are compared.
        move.score = Types.MIN_SCORE;

        return move;
    }

    static public Move copyMove(Move move){
        Move moveCopy;

        // Starting from getEmptyMove means the lists stay null whenever the source move's lists
        // are null.
        moveCopy = getEmptyMove();

        moveCopy.src = move.src;
        moveCopy.dst = move.dst;
        moveCopy.initFigure = move.initFigure;
        moveCopy.finalFigure = move.finalFigure;
        moveCopy.transformation = move.transformation;
        moveCopy.score = move.score;

        if(move.fields != null){
            // The fields list is rebuilt as a new ArrayList, so adding to or removing from the
            // copy leaves the original untouched. The Byte elements themselves are immutable and
            // are shared.
            moveCopy.fields = new ArrayList<Byte>();
            for(int i=0;i<move.fields.size();i++){
                moveCopy.fields.add(move.fields.get(i));
            }
        }

        if(move.captured != null){
            // Each captured Field is copied member by member, so changing a Field in the copy does
            // not alter the original move.
            moveCopy.captured = new ArrayList<Field>();
            for(int i=0;i<move.captured.size();i++){
                Field field = move.captured.get(i);
                Field fieldCopy = new Field();
                fieldCopy.enable = field.enable;
                fieldCopy.figure = field.figure;
                fieldCopy.numInList = field.numInList;
                fieldCopy.x = field.x;
                fieldCopy.y = field.y;
                moveCopy.captured.add(fieldCopy);
            }
        }

        return moveCopy;
    }

    static public String moveToStr(Move m, byte boardSize){
        byte xSrc, xDst, ySrc, yDst;
        int i =0;
        // Index to coordinates: with boardSize 7 the stride is 8, so index 42 gives x = 42 % 8 = 2
        // and y = 42 / 8 = 5, written as "25".
        xSrc = (byte)(m.src % (boardSize+1));
        ySrc = (byte)(m.src / (boardSize+1));

        xDst = (byte)(m.dst % (boardSize+1));
        yDst = (byte)(m.dst / (boardSize+1));

        String str = Integer.toString(xSrc) + Integer.toString(ySrc);
        if(moveIsCapture(m)){
            byte value;
            // Capture notation lists every entry of fields after the source, and that list already
            // ends with the destination. This needs fields to be non-null whenever captured is
            // non-empty.
            for(i=0;i<m.fields.size();i++){
                value = m.fields.get(i).byteValue();
                str += ":" + Integer.toString(value % (boardSize+1)) + Integer.toString(value/(boardSize+1));
            }
        }else{
            str += "-" + Integer.toString(xDst) + Integer.toString(yDst);
        }

        return str;
    }

    static public String moveToStrCheckers(Move m){
        byte x, y, dst, src;

        // y*8 + x rebuilds the same index, and halving plus one numbers the squares: index 42
        // becomes 42 / 2 + 1 = 22.
        x = (byte)(m.src % 8);
        y = (byte)(m.src / 8);
        src = (byte)(y*8 + x);
        src = (byte)(src/2 + 1);


        x = (byte)(m.dst % 8);
        y = (byte)(m.dst / 8);
        dst = (byte)(y*8 + x);
        dst = (byte)(dst/2 + 1);

        String str = "";
        str += Integer.toString(src);

        // Uses "x" as the capture separator; moveToStrBrazilian is identical except that it uses
        // ":".
        str += moveIsCapture(m) ? "x":"-";

        str += Integer.toString(dst);

        return str;
    }

    static public String moveToStrBrazilian(Move m){
        byte x, y, dst, src;

        x = (byte)(m.src % 8);
        y = (byte)(m.src / 8);
        src = (byte)(y*8 + x);
        src = (byte)(src/2 + 1);


        x = (byte)(m.dst % 8);
        y = (byte)(m.dst / 8);
        dst = (byte)(y*8 + x);
        dst = (byte)(dst/2 + 1);

        String str = "";
        str += Integer.toString(src);

        str += moveIsCapture(m) ? ":":"-";

        str += Integer.toString(dst);

        return str;
    }

    static public String moveToStrInternational(Move m){
        byte x, y, dst, src;

        // Same numbering as the 8x8 formatters but with a stride of 10: index 57 gives 57 / 2 + 1
        // = 29.
        x = (byte)(m.src % 10);
        y = (byte)(m.src / 10);
        src = (byte)(y*10 + x);
        src = (byte)(src/2 + 1);


        x = (byte)(m.dst % 10);
        y = (byte)(m.dst / 10);
        dst = (byte)(y*10 + x);
        dst = (byte)(dst/2 + 1);

        String str = "";
        str += Integer.toString(src);

        str += moveIsCapture(m) ? ":":"-";

        str += Integer.toString(dst);

        return str;
    }

    static public String moveToStrRussian(Move m){
        byte x, y;

        // The column becomes a letter a to h and the row is counted from the bottom as 8 - y:
        // index 42 (x 2, y 5) prints "c3".
        x = (byte)(m.src % 8);
        y = (byte)(m.src / 8);

        String str = "";
        switch (x){
            case 0:
                str += "a";
                break;
            case 1:
                str += "b";
                break;
            case 2:
                str += "c";
                break;
            case 3:
                str += "d";
                break;
            case 4:
                str += "e";
                break;
            case 5:
                str += "f";
                break;
            case 6:
                str += "g";
                break;
            case 7:
                str += "h";
                break;
        }
        str += Integer.toString(8 - y);


        str += moveIsCapture(m) ? ":":"-";

        x = (byte)(m.dst % 8);
        y = (byte)(m.dst / 8);

        switch (x){
            case 0:
                str += "a";
                break;
            case 1:
                str += "b";
                break;
            case 2:
                str += "c";
                break;
            case 3:
                str += "d";
                break;
            case 4:
                str += "e";
                break;
            case 5:
                str += "f";
                break;
            case 6:
                str += "g";
                break;
            case 7:
                str += "h";
                break;
        }
        str += Integer.toString(8 - y);

        return str;
    }

    static public Move strToMove(String str, byte boardSize){
        Move m = getEmptyMove();
        int type = 0;
        // Any ":" marks a capture chain and allocates fields; otherwise the string is split on "-"
        // as a quiet move.
        String toks[] = str.split(":");
        if(toks.length > 1) {
            type = 1;
            m.fields = new LinkedList<Byte>();
        }
        else {
            toks = str.split("-");

        }
        for(int i=0;i<toks.length;i++){
            if(i == 0){
                // Each token must have at least two digit characters, column first and row second,
                // or parsing throws. Example with boardSize 7: "25" becomes 2 + 5*8 = 42.
                m.src = (byte)(Integer.parseInt("" + toks[i].charAt(0)) + Integer.parseInt("" + toks[i].charAt(1))*(boardSize+1));
            }else if(i == (toks.length - 1)){
                m.dst = (byte)(Integer.parseInt("" + toks[i].charAt(0)) + Integer.parseInt("" + toks[i].charAt(1))*(boardSize+1));
            }else{
                // Tokens between the first and the last are the intermediate landing squares, kept
                // in order. "25:43:61" gives src 42, fields [35], dst 14.
                m.fields.add((byte)(Integer.parseInt("" + toks[i].charAt(0)) + Integer.parseInt("" + toks[i].charAt(1))*(boardSize+1)));
            }
        }
        if(type == 1){
            // Appending dst makes fields hold every landing square after the source, the same
            // shape moveToStr reads back. A one-token string with no separator sets only src.
            m.fields.add(m.dst);
        }
        return m;
    }

    static public boolean moveInMoves(Move move, List<Move> moves){
        Move checkerMove;
        for(int i = 0;i < moves.size();i++){
            checkerMove = moves.get(i);
            // A candidate matches only on the same source and destination. The fields check below
            // then tells apart capture chains that share both ends.
            if(checkerMove.src == move.src && checkerMove.dst == move.dst){
                // Neither move has intermediate fields: source and destination are enough
                if(((checkerMove.fields == null) || (checkerMove.fields.size() == 0)) &&
                        ((move.fields == null) || (move.fields.size() == 0))){
                    return true;
                }
                // If only one of the two moves has intermediate fields, this candidate is skipped.
                // Otherwise both lists must have the same size and match position by position.
                if((checkerMove.fields != null) && (move.fields != null) && (checkerMove.fields.size() == move.fields.size())){
                    boolean equal = true;
                    for(int j=0;j<checkerMove.fields.size();j++){
                        if(checkerMove.fields.get(j) != move.fields.get(j)){
                            equal = false;
                            break;
                        }
                    }
                    if(equal){
                        return true;
                    }
                }
            }
        }
        // Reached when no entry of moves matches, including when the list is empty.
        return false;
    }


}
