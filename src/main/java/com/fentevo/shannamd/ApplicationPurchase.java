package com.fentevo.shannamd;

import android.app.Activity;

public class ApplicationPurchase extends Activity {
}
