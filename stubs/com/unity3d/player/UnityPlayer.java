// Stand-in for Unity's engine class UnityPlayer: the Unity player sets currentActivity to the game's Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	/**
	 * Only this field; Unity's UnityPlayer is also the view that runs the game.
	 */
	public static Activity currentActivity;
}
