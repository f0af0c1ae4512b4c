/*
 * Declares an empty public class; it holds no fields or methods.
 */
package com.evlelia.iloho.data;

public class MenuData {
}
