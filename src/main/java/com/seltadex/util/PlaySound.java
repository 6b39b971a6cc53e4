/*
 * Plays one raw sound resource through a MediaPlayer built on a background thread and reports its
 * end to a PlayListener. StartPlaying sets the playing flag, probes that the resource exists, then
 * creates and starts the player off the calling thread. Natural completion, StopPlaying and
 * failures all go through onCompletion, which clears the flag, releases the player and notifies
 * the listener.
 */
package com.seltadex.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class PlaySound implements MediaPlayer.OnCompletionListener
{
    private PlayListener m_PlayListener = null;
    private MediaPlayer m_MediaPlayer = null;
    
    private boolean m_OnPlayFromResource = false;
    
    /**
     * Reuses the completion path, so a manual stop releases the player and notifies the listener
     * the same way; with no player yet it only clears the flag and notifies.
     */
    public void StopPlaying()
    {
        onCompletion(m_MediaPlayer);
    }
    
    public boolean IsPlaying()
    {
        return m_OnPlayFromResource;
    }
    
    public void StartPlaying(final Context context, final int soundFromResource, final PlayListener playListener, final boolean looping)
    {
        m_PlayListener = playListener;
        m_OnPlayFromResource = true;
        
        try
        {
            // Opening and closing the descriptor only checks that the id exists; a missing
            // resource ends the call through StopPlaying, which notifies the listener.
            context.getResources().openRawResourceFd(soundFromResource).close();
        }catch(Resources.NotFoundException t){
            Log.v("MyDebug", "StartPlayingFromResource-Resources.NotFoundException: " + t.toString());
            StopPlaying();
            return;
        }catch(IOException e){ }
        
        new Thread()
        {
            public void run()
            {
                try
                {
                    m_MediaPlayer = MediaPlayer.create(context, soundFromResource);
                    // StopPlaying may have run while the player was being created: it never starts.
                    if(!m_OnPlayFromResource)
                    {
                        onCompletion(m_MediaPlayer);
                        return;
                    }
                    m_MediaPlayer.start();
                    m_MediaPlayer.setLooping(looping);
                    m_MediaPlayer.setOnCompletionListener(PlaySound.this);
                }
                catch(Throwable t)
                {
                    Log.v("MyDebug", "StartPlayingFromResource-Throwable: " + t.toString());
                    StopPlaying();
                }
            }
        }.start();
    }
    
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        try
        {
            // Cleared first, so a player still being created on the background thread sees the
            // flag down and releases itself without starting.
            m_OnPlayFromResource = false;
            if(mp != null)
            {
                mp.stop();
                mp.release();
                m_MediaPlayer = null;
            }
            if(m_PlayListener != null)
            {
                m_PlayListener.OnStopPlaying();
                // Dropping the listener after notifying means a later stop does not call it a
                // second time.
                m_PlayListener = null;
            }
        }
        catch(IllegalStateException e){ }
    }
}
