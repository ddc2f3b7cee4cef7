package com.theweflex.react;

import com.facebook.react.shell.MainReactPackage;

/** Stand-in for the React package of WeChat sharing and login: its modules and views serve
 * JavaScript, which does not run here, so like the core package's stand-in it registers none. */
public class WeChatPackage extends MainReactPackage {
}
