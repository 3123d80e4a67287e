/*
 * Checks that SoundPlayer plays a clip queued before its worker starts waiting, and that stop()
 * makes that worker end. The subclass turns run into a no-op on every thread except the one the
 * test starts, so only that thread plays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.applet.AudioClip;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SoundPlayerTest {
  @Test
  public void aClipQueuedBeforeTheThreadWaitsIsPlayed() throws Exception {
    final List<String> played = Collections.synchronizedList(new ArrayList<String>());
    AudioClip clip = new AudioClip() {
      public void play() {
        played.add("play");
      }

      public void loop() {
      }

      public void stop() {
      }
    };
    final Thread[] worker = new Thread[1];
    // the thread the constructor starts returns at once; the test starts the one that plays
    SoundPlayer player = new SoundPlayer() {
      public void run() {
        if (Thread.currentThread() == worker[0])
          super.run();
      }
    };
    // The clip is queued before the worker exists, so run must find it already waiting in the
    // queue.
    player.enqueue(clip, 0);
    worker[0] = new Thread(player);
    worker[0].start();
    long end = System.currentTimeMillis() + 2000;
    while (played.isEmpty() && System.currentTimeMillis() < end)
      Thread.sleep(10);
    assertEquals(List.of("play"), played);
    // stop must let run return within two seconds, or the thread stays alive.
    player.stop();
    worker[0].join(2000);
    assertFalse(worker[0].isAlive());
  }
}
