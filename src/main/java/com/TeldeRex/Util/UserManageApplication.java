/*
 * Application class that inherits ConstantApplication's behavior without changes.
 */
package com.TeldeRex.Util;

import com.AlvaTor.ConstantApplication;

public class UserManageApplication extends ConstantApplication {

}
