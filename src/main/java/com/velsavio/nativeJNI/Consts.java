package com.velsavio.nativeJNI;

/**
 * Base of a game's constants (soccerstars.GameConsts).
 */
public class Consts {
}
