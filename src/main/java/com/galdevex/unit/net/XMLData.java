/*
 * Declares an empty public class with no fields or methods.
 */
package com.galdevex.unit.net;

public class XMLData {

}
