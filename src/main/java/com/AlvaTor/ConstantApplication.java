package com.AlvaTor;

import android.app.Application;

/** Application base of the library's apps. */
public class ConstantApplication extends Application {
}
