package com.fentevo.shannamd;

import android.app.Activity;

public class AskQuestion extends Activity {
	public static android.graphics.Bitmap bitmap;
	public static boolean image, video;
}
