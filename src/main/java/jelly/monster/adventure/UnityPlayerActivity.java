package jelly.monster.adventure;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's start: shows the Unity player as its content and ends it with the activity.
 */
public class UnityPlayerActivity extends Activity {
    protected MyUnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new MyUnityPlayer(this);
        setContentView(mUnityPlayer);
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.quit();
        super.onDestroy();
    }
}
