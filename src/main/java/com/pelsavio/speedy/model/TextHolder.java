/*
 * Wraps a single string, set at construction and read through getText().
 */
package com.pelsavio.speedy.model;

public class TextHolder {
    String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
