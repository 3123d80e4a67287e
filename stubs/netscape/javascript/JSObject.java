package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for the browser's JavaScript bridge. There is no web page around the applet here, so
 * the page's window is this object, and it prints each call the applet makes to it.
 */
public class JSObject {
  public static JSObject getWindow(Applet applet) {
    return new JSObject();
  }

  public Object call(String method, Object[] args) {
    StringBuffer text = new StringBuffer(method).append('(');
    for (int i = 0; args != null && i < args.length; i++) {
      text.append(i > 0 ? ", " : "").append(args[i]);
    }
    System.out.println("page call: " + text.append(')'));
    // Always null; a browser returns the function's result.
    return null;
  }
}
