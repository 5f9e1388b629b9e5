package com.rensario.android.candylib;

import android.app.Activity;

/**
 * The screen that hosts the game; the start and quit dialog listeners reach it through this.
 */
interface GameHost {
	Activity getHostActivity();
}
