/*
 * Hands app startup to Tinker's TinkerApplication, which loads the delegate class named in the
 * constructor and forwards app logic to it.
 */
package com.drarorel.dossier.application;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * 如果有其他的需要在XSLApplicationLike里实现
 */
public class XSLApplication extends TinkerApplication {
  public XSLApplication() {
    super(7, "com.drarorel.dossier.application.XSLApplicationLike",
        "com.tencent.tinker.loader.TinkerLoader", false);
  }

}
