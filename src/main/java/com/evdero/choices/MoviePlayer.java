/*
 * Plays one raw-resource video, once or looping, at a fixed position and size inside an activity's
 * layout. startMovie saves the request and builds the view, then adds and starts it on the UI
 * thread. stopCurrentMovie stops it, removes it on the UI thread and clears the slot, and
 * restartCurrentMovie replays the saved request through both. A non-null m_videoView means a movie
 * is active, so only one plays at a time.
 */
package com.evdero.choices;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.VideoView;

public class MoviePlayer
{
  public final Activity kActivity;
  public final ViewGroup kMainViewGroup;
  
  public VideoView m_videoView = null;
  public String m_movieName;
  public boolean m_shouldLoop;
  public int m_x;
  public int m_y;
  public int m_width;
  public int m_height;
  
  public MoviePlayer(Activity activity, int mainViewResourceId)
  {
    kActivity = activity;
    // The group is looked up once, so the activity's layout must already be set when this runs.
    kMainViewGroup = activity.findViewById(mainViewResourceId);
  }
  
  public void restartCurrentMovie()
  {
    if (m_videoView == null) return;
    stopCurrentMovie();
    startMovie(m_movieName, m_shouldLoop, m_x, m_y, m_width, m_height);
  }
  
  public void startMovie(String movieName, boolean shouldLoop, final int x, final int y,
      final int width, final int height)
  {
    // Callers must stop the current movie first, as restartCurrentMovie does.
    if (m_videoView != null) throw new RuntimeException("There is already a movie playing.");
    
    // Saved so restartCurrentMovie can repeat the same call.
    m_movieName = movieName;
    m_shouldLoop = shouldLoop;
    m_x = x;
    m_y = y;
    m_width = width;
    m_height = height;
    
    final Activity activity = this.kActivity;
    
    {
      m_videoView = new VideoView(activity);
      final VideoView videoView = m_videoView;
      videoView.setX(x);
      videoView.setY(y);
      videoView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
      final Uri uri = Uri.parse("android." +
        "resource://" + activity.getPackageName() + "/raw/" + movieName);
      // When the app has no raw resource of that name, nothing plays, no view is added and the
      // player stays idle.
      if (activity.getResources().getIdentifier(movieName, "raw", activity.getPackageName()) == 0)
      {
        m_videoView = null;
        return;
      }
      videoView.setVideoURI(uri);
      // Looping restarts the same view from its completion callback.
      if (shouldLoop)
      {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp)
          {
            videoView.start();
          }
        });
      }
    }
    
    final VideoView videoView = m_videoView;
    // Adding and starting are posted to the UI thread and happen only when that runnable runs.
    activity.runOnUiThread(new Runnable() {
      public void run()
      {
        kMainViewGroup.addView(videoView);
        videoView.start();
      }
    });
  }
  
  public void stopCurrentMovie()
  {
    if (m_videoView == null) return;
    final Activity activity = this.kActivity;
    // m_videoView is cleared at once, before the posted removal runs, so a following startMovie is
    // accepted.
    m_videoView.stopPlayback();
    final VideoView videoView = m_videoView;
    activity.runOnUiThread(new Runnable() {
      public void run()
      {
        kMainViewGroup.removeView(videoView);
      }
    });
    m_videoView = null;
  }
}
