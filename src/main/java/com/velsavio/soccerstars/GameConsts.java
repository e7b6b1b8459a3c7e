/*
 * Adds three public string constants to those inherited from Consts, for use as intent action
 * names; all share one prefix.
 */
package com.velsavio.soccerstars;

import com.velsavio.nativeJNI.Consts;

public class GameConsts extends Consts 
{
	final public static String ACTION_RESTORE_TRANSACTIONS = "com.velsavio.offtheleash.RESTORE_TRANSACTIONS";
	final public static String ACTION_GET_PURCHASE_INFORMATION = "com.velsavio.offtheleash.GET_PURCHASE_INFORMATION";
    final public static String ACTION_CONFIRM_NOTIFICATION = "com.velsavio.offtheleash.CONFIRM_NOTIFICATION";
}
