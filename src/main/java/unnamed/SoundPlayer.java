package unnamed;

import java.applet.AudioClip;
import java.util.Vector;

public class SoundPlayer implements Runnable
{
    public boolean stopRequested;
    // alternating entries: the clip, then a one-element array holding the action
    public Vector queue = new Vector();

    public synchronized void stop()
    {
        stopRequested = true;
        notify();
    }

    // action: 0 plays, 1 loops, 2 stops the clip
    public synchronized void enqueue(AudioClip clip, int action)
    {
        int[] actionArray = {action};
        queue.addElement(clip);
        queue.addElement(actionArray);
        notify();
    }

    public SoundPlayer()
    {
        // The worker thread starts from the constructor, so it can call enqueue before the object
        // is fully used elsewhere; work queued before the thread waits is picked up at once.
        new Thread(this).start();
    }

    public void run()
    {
        while (!stopRequested)
        {
            synchronized (this)
            {
                try
                {
                    // Waits only when nothing is queued and no stop was asked for, so a notify
                    // that came before this wait is not lost.
                    if (!stopRequested && queue.size() == 0)
                        wait();
                }
                catch (InterruptedException ie)
                {
                }
            }
            while (true)
            {
                AudioClip clip;
                int action;
                // Clip and action are removed together under the lock, so the pairs in the queue
                // never fall out of step.
                synchronized (this)
                {
                    if (queue.size() == 0)
                        break;
                    clip = (AudioClip)queue.firstElement();
                    queue.removeElementAt(0);
                    int[] actionArray = (int[])queue.firstElement();
                    action = actionArray[0];
                    queue.removeElementAt(0);
                }
                // Playback runs outside the lock so a slow clip call does not block enqueue; any
                // other action value is dropped.
                if (action == 0)
                    clip.play();
                else if (action == 1)
                    clip.loop();
                else if (action == 2)
                    clip.stop();
            }
        }
        System.out.println("Sound thread exiting");
    }
}
