/*
 * Declares an empty public class that holds no state and defines no methods.
 */
package com.pelsavio.speedy.extra;

public class Placeholder {
}
