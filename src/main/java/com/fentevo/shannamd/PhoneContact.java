/*
 * Declares an Activity subclass with no behavior of its own.
 */
package com.fentevo.shannamd;

import android.app.Activity;

public class PhoneContact extends Activity{
}
