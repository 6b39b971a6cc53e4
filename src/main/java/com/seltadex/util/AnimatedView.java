/*
 * Plays a frame-by-frame animation on an image view. Init stores the frame resource ids, rate,
 * repeat flag and listener and creates the Handler, so it must run before Anim or Stop. Anim then
 * chains itself through delayed posts, one frame per post, and Stop clears the pending post and
 * shows the first frame.
 */
package com.seltadex.util;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

public class AnimatedView extends ImageView
{
    //Variables
    private int[] m_ImageIDs = null;
    private int m_FPS = 0;
    private int m_ImageUsed = 0;
    private boolean m_Repeat = false;
    private boolean m_IsRunning = false;
    
    private Handler m_Handler = null;
    
    private AnimatedViewListener m_Listener = null;
    
    public interface AnimatedViewListener
    {
        void OnAnimationFinished(boolean willRepeat);
    }
    
    public AnimatedView(Context context)
    {
        super(context);
    }
    
    public void Init(int[] imageIDs, int FPS, boolean repeat, AnimatedViewListener listener)
    {
        m_ImageIDs = imageIDs;
        m_FPS = FPS;
        m_Repeat = repeat;
        m_Listener = listener;
        
        m_Handler = new Handler();
    }
    
    public void Anim()
    {
        m_IsRunning = true;
        // All frames have been shown: the listener hears whether a new cycle follows, the index
        // goes back to 0, and without repeat the chain ends before any new post.
        if(m_ImageUsed == m_ImageIDs.length)
        {
            if(m_Listener != null) m_Listener.OnAnimationFinished(m_Repeat);
            m_ImageUsed = 0;
            if(!m_Repeat)
            {
                m_IsRunning = false;
                return;
            }
        }
        
        // Each post waits 1000/FPS ms in integer division, e.g. FPS 12 gives 83 ms; the runnable
        // shows the current frame, advances the index and calls Anim again to schedule the next
        // one.
        m_Handler.postDelayed(new Runnable()
        {
            public void run()
            {
                // If Stop ran between the post and this run, the frame is skipped and the chain
                // ends.
                if(m_IsRunning)
                {
                    setImageResource(m_ImageIDs[m_ImageUsed++]);
                    Anim();
                }
            }
        }, 1000/m_FPS);
    }
    
    public boolean IsRunning()
    {
        return m_IsRunning;
    }
    
    /**
     * The pending frame is removed, so a following Anim runs a single chain.
     */
    public void Stop()
    {
        m_IsRunning = false;
        m_Handler.removeCallbacksAndMessages(null);
        setImageResource(m_ImageIDs[0]);
    }
}
