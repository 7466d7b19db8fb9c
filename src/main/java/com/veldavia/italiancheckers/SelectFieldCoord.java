package com.veldavia.italiancheckers;

// Структура для хранения выделенного поля шашек
public class SelectFieldCoord {
    /**
     * Plain mutable holder; all fields start at zero until assigned.
     */
    public byte x;
    public byte y;
    public int  color;
}
