/*
 * Play modes: computer or human on each side, or history.
 */
package com.veldavia.italiancheckers;

public enum BoardMode
{
    CompVsComp,
    HumanVsComp,
    CompVsHuman,
    HumanVsHuman,
    History
}
