/*
 * Holds a single shared integer constant, TRY_SHORTCUT_COUNT.
 */
package com.calretia.smartfolder;

public class Constants {
	public final static int TRY_SHORTCUT_COUNT = 7;
}
