/*
 * Callbacks for a sound client; PlaySound calls OnStopPlaying when playback ends or is stopped.
 */
package com.seltadex.util;

public interface PlayListener
{
    void OnStopPlaying();
    void Update(long dt);
}
