/*
 * Pairs a name string with a value string, both set at construction and exposed only through
 * getters; the constructor does not check either for null.
 */
package com.pelsavio.speedy.model;

public class NameValuePair {
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    String name;
    String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
