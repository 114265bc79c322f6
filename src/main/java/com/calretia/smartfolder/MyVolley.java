/*
 * Declares an empty class with no fields or methods.
 */
package com.calretia.smartfolder;

public class MyVolley {
}
