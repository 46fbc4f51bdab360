/*
 * Mutable holder pairing an integer index with a text string, with no checks on either.
 */
package com.melrimex.mvp.data.model;

public class Pair {
    public int index;
    public String text;

    public Pair(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
