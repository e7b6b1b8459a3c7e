/*
 * Sets the inherited static intentClass to this package's SoccerStarsActivity when the class
 * loads.
 */
package com.velsavio.soccerstarsamazon;

public class BootReceiver extends com.velsavio.soccerstars.BootReceiver
{
	static
	{
		intentClass = SoccerStarsActivity.class;
	}
}
