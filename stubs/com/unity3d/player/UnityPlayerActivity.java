// Stand-in for Unity's player activity (the engine is not rebuilt here): it starts the player
// after the activity is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Unity's version also makes the player its content view.
		mUnityPlayer = new UnityPlayer(this);
	}
}
