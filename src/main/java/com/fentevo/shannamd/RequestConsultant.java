package com.fentevo.shannamd;

import android.app.Activity;

public class RequestConsultant extends Activity {
}
