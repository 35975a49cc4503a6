/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.telrivo.search;

public class TEST {
}
