// Stand-in for the game's activity that the Unity export generates: a plain Activity.
package com.mtkj.cjyxcsdzz.vivo;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
