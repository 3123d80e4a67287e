/*
 * Fire-and-forget JavaScript call: building the task starts a thread that fetches the page window
 * once, caches it on the applet, calls the named function with args and prints any exception.
 */
package unnamed;

import netscape.javascript.JSObject;

// starts a task that calls JavaScript on its own thread
public class JsCallTask implements Runnable {
  public JsCallTask(GameApplet applet, String method, Object[] args) {
    this.applet  = applet;
    this.method  = method;
    this.args    = args;
    
    // The fields are assigned before start, so the new thread sees them.
    new Thread(this).start();
  }
  
  public void run() {
    try {
      if (applet.jsWindow == null) {
        applet.jsWindow = JSObject.getWindow(applet);
      }
      ((JSObject) applet.jsWindow).call(method, args);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public GameApplet applet;
  public String     method;
  public Object[]   args;
}
