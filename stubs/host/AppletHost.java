/*
 * Runs an applet in a Frame of fixed size and answers the applet's stub and context calls itself.
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import atom.AtomzApplet;

/**
 * Stand-in for the web page and browser that host the applet: a Frame of 433x298 holding it. The
 * applet parameters come from name=value arguments, the code base is the folder or jar that holds
 * images/ and sounds/, and showDocument prints the address and target instead of opening them.
 */
public class AppletHost extends Frame implements AppletStub, AppletContext {
  public Applet applet;
  public Hashtable parameters = new Hashtable();
  public URL codeBase;
  public boolean active;

  public static void main(String[] args) throws Exception {
    final AppletHost host = open(new AtomzApplet(), args);
    host.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        host.close();
        System.exit(0);
      }
    });
  }

  // shows the applet in a new window, then calls init and start as a browser does
  public static AppletHost open(Applet applet, String[] args) throws Exception {
    AppletHost host = new AppletHost(applet, args);
    host.setVisible(true);
    applet.init();
    applet.start();
    host.active = true;
    applet.requestFocus();
    return host;
  }

  public AppletHost(Applet applet, String[] args) throws Exception {
    super("Atomica");
    this.applet = applet;
    for (int i = 0; i < args.length; i++) {
      int split = args[i].indexOf('=');
      parameters.put(args[i].substring(0, split), args[i].substring(split + 1));
    }
    URL location = applet.getClass().getProtectionDomain().getCodeSource().getLocation();
    codeBase = location.getPath().endsWith(".jar") ? new URL("jar:" + location + "!/") : location;
    applet.setStub(this);
    applet.setPreferredSize(new Dimension(433, 298));
    add(applet);
    setResizable(false);
    pack();
  }

  public void close() {
    active = false;
    applet.stop();
    applet.destroy();
    dispose();
  }

  public boolean isActive() {
    return active;
  }

  /**
   * The document base equals the code base here, where a browser gives the page that holds the
   * applet.
   */
  public URL getDocumentBase() {
    return codeBase;
  }

  public URL getCodeBase() {
    return codeBase;
  }

  public String getParameter(String name) {
    return (String) parameters.get(name);
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
    applet.setPreferredSize(new Dimension(width, height));
    pack();
  }

  public AudioClip getAudioClip(URL url) {
    return Applet.newAudioClip(url);
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(String name) {
    // Finds no applet by name, where a browser gives the named applet on the page.
    return null;
  }

  public Enumeration getApplets() {
    Vector applets = new Vector();
    applets.addElement(applet);
    return applets.elements();
  }

  public void showDocument(URL url) {
    showDocument(url, "_self");
  }

  public void showDocument(URL url, String target) {
    System.out.println("showDocument: " + url + " in " + target);
  }

  public void showStatus(String status) {
    System.out.println("status: " + status);
  }

  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator getStreamKeys() {
    return new Vector().iterator();
  }
}
