// Stand-in for the game engine's activity (the engine is a host program that is not rebuilt here):
// a plain Activity.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
