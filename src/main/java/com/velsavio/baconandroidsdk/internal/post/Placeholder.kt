/*
 * Empty internal class with no members or behavior.
 */
package com.velsavio.baconandroidsdk.internal.post

internal class Placeholder {

}
