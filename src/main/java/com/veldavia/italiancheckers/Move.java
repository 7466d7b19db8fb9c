package com.veldavia.italiancheckers;

import java.util.List;

// Ход: поля задаются индексом y*(boardSize+1)+x
public class Move {
    public byte src;
    public byte dst;
    public List<Byte> fields;       // поля приземления при взятии, последнее = dst
    public List<Field> captured;
    public byte initFigure;
    public byte finalFigure;
    public boolean transformation;
    public float score;
    public int sort;
}
