/*
 * Shows a full-screen popup of playback controls over a BasePlayerView: a seek bar, current and
 * total time, a play overlay and a play/pause button. showControls inflates and wires the popup.
 * It has to run before seekBy, since both use the widgets it stores in fields. A six-second
 * CountDownTimer refreshes the bar once a second and dismisses the popup when it runs out, and
 * each user action restarts it. D-pad left and right go through seekBy, which only moves the bar
 * and commits the real seekTo one second after the last press; the shared seeking flag keeps the
 * timer from overwriting the bar meanwhile.
 */
package com.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnoro.powerful.PlayerActivity;
import com.solnoro.powerful.data.store.ChannelStore;
import com.player.BasePlayerView;
import com.tvv.tw.R;

import java.text.SimpleDateFormat;

import nplus.n.p.NPStringFogPlus;

public class IJKVideoView extends BasePlayerView {

	/**
	 * Set by setVideoHeight; showControls makes the play overlay a square of one seventh of it, so
	 * 1080 gives 154 pixels and an unset 0 gives a zero-sized overlay.
	 */
	private int videoHeight;
	/**
	 * True from the first seekBy press until its delayed commit runs; while set, timer ticks leave
	 * the bar alone so the pending key-seek position is kept.
	 */
	boolean seeking = false;
	
	public IJKVideoView(Context context) {
		super(context);
	}

	public IJKVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public  IJKVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private TextView currentPosText;
	private PopupWindow controlPopup;
	private View playView;
	private SeekBar progressBar;
	private View playPauseView;
	private View playContainer;
	private CountDownTimer hideTimer;
	/**
	 * Number of seekBy presses since the last commit. It is static, so all instances of this class
	 * share one count; past 100 the step grows.
	 */
	static float seekAcceleration = 0;
	/**
	 * Fraction of the bar's maximum moved per press: 0.001 normally, 0.005 after more than 100
	 * presses, back to 0.001 when the commit runs.
	 */
	private float seekStep = 0.001F;
	long lastSeekPosition;
	private Handler handler = new Handler();
	SimpleDateFormat timeFormat = new SimpleDateFormat(NPStringFogPlus.decode(new byte[]{}));

	/**
	 * Splits milliseconds with integer division, dropping leftover milliseconds: 3,725,999 ms
	 * gives 3725 s, so 1 h, 2 min, 5 s. The hours part is added only from one hour up, and minutes
	 * are taken modulo 60.
	 */
	private String formatTime(int mSecond) {
		int second = mSecond / 1000;
		int hours = second / 3600;
		int mins = (second / 60) %60;
		int seconds = second % 60;
		
		String retval;
		
		if(hours > 0)	{
			retval = (mins > 9 ? (seconds > 9 ? hours+NPStringFogPlus.decode(new byte[]{})+mins+NPStringFogPlus.decode(new byte[]{})+seconds : hours+NPStringFogPlus.decode(new byte[]{})+mins+NPStringFogPlus.decode(new byte[]{})+seconds) : (seconds > 9 ? hours+NPStringFogPlus.decode(new byte[]{})+mins+NPStringFogPlus.decode(new byte[]{})+seconds : hours+NPStringFogPlus.decode(new byte[]{})+mins+NPStringFogPlus.decode(new byte[]{})+seconds));
		}
		else	{
			retval = (mins > 9 ? (seconds > 9 ? mins+NPStringFogPlus.decode(new byte[]{})+seconds : mins+NPStringFogPlus.decode(new byte[]{})+seconds) : (seconds > 9 ? NPStringFogPlus.decode(new byte[]{})+mins+NPStringFogPlus.decode(new byte[]{})+seconds : NPStringFogPlus.decode(new byte[]{})+mins+NPStringFogPlus.decode(new byte[]{})+seconds));
		}

		return retval;
	}

	/**
	 * Creates the timer on first call and otherwise cancels it, then starts it, so the popup
	 * always gets a fresh six seconds from now.
	 */
	public void resetHideTimer()	{
		if(hideTimer==null)	{
			hideTimer = new CountDownTimer(6000, 1000)	{

				@Override
				public void onFinish() {
					
					if(controlPopup != null)
						controlPopup.dismiss();
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// Exceptions are swallowed, so a tick that runs before showControls has set
					// the bar and text, or while the player is not ready, does nothing.
					try {
						if(progressBar.isPressed() || seeking == true)
							return;
						
						progressBar.setProgress(getCurrentPosition());
						// The buffer percentage is turned into milliseconds on the bar's scale: 40
						// percent of a 300,000 ms duration marks 120,000.
						progressBar.setSecondaryProgress((int) ((getBufferPercentage()/100.0f)*getDuration()));
						currentPosText.setText(formatTime(getCurrentPosition()));
					}
					catch(Exception er)	{
						//ignore
					}
					
				}
				
			};
		}
		else	{
			hideTimer.cancel();
		}
			
		hideTimer.start();

	}
	
	/**
	 * Builds a new popup on each call and points the fields at its widgets. The bar's maximum is
	 * the duration in milliseconds, so progress values and seekTo positions share one unit.
	 */
	public void showControls(final Context context, Activity activity)	{
		PlayerActivity.overlayView.setVisibility(View.GONE);
		final View popupView = activity.getLayoutInflater().inflate(R.layout.progress_bar, null);
		currentPosText = (TextView) popupView.findViewById(R.id.tv_currentpos);
		
		TextView durationText = (TextView) popupView.findViewById(R.id.tv_duration);

		playPauseView = popupView.findViewById(R.id.iv_playpause);
		playView = popupView.findViewById(R.id.iv_play);
		playContainer = popupView.findViewById(R.id.ll_play);
		progressBar = (SeekBar) popupView.findViewById(R.id.pb_progressbar);
		progressBar.setMax(getDuration());
		progressBar.setProgress(getCurrentPosition());
		progressBar.setSecondaryProgress((int) ((getBufferPercentage()/100.0f)*getDuration()));
		currentPosText.setText(formatTime(getCurrentPosition()));
		durationText.setText(formatTime(getDuration()));
		
		ViewGroup.LayoutParams params = playView.getLayoutParams();
		params.width = videoHeight/7;
		params.height = videoHeight/7;
		
		PlayerActivity.getSeekBar().requestFocus();

		popupView.findViewById(R.id.tv_tiny_win).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				ChannelStore.showTinyWindow();
				
			}
		});
		
		// Tapping the play area closes the controls only while playing; when paused they stay up.
		playContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				if(isPlaying() && controlPopup != null)	{
					controlPopup.dismiss();
				}
			}
		});
		
		// The overlay is visible only while paused, so a tap resumes and restarts the countdown.
		// hideTimer already exists because showControls calls resetHideTimer before any tap can
		// arrive.
		playView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
					start();
					playView.setVisibility(View.INVISIBLE);
					hideTimer.start();
					playPauseView.setBackground(android.support.v4.content.ContextCompat.getDrawable(PlayerActivity.appContext,R.drawable.icon_pause));
			}
		});
		
		playPauseView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isPlaying())	{
					pause();
					hideTimer.cancel();
					playView.setVisibility(View.VISIBLE);
					playPauseView.setBackground(android.support.v4.content.ContextCompat.getDrawable(PlayerActivity.appContext,R.drawable.icon_play));
				}
				else	{
					start();
					playView.setVisibility(View.INVISIBLE);
					hideTimer.start();
					playPauseView.setBackground(android.support.v4.content.ContextCompat.getDrawable(PlayerActivity.appContext,R.drawable.icon_pause));
				}
				

			}
		});

		
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// While the bar is pressed, onProgressChanged does not seek, so the seek happens
				// here, once, at the last dragged position.
				seekTo((int) lastSeekPosition);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Progress set by code, such as timer ticks or the setProgress below, is ignored,
				// which keeps this from calling itself.
				if(fromUser == false)
					return;
				
				if(hideTimer != null)	{
					hideTimer.cancel();
					hideTimer.start();
				}
				
				// A user change without the bar pressed seeks at once; while pressed, the seek
				// waits for the drag to end.
				if(progressBar.isPressed() == false)
					seekTo(progress);
				
				progressBar.setProgress(progress);
				progressBar.setSecondaryProgress((int) ((getBufferPercentage()/100.0f)*getDuration()));
				currentPosText.setText(formatTime(progress));
				lastSeekPosition = progress;
			}
		});

		
		progressBar.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// On key up, only the four keys handled below are consumed; other keys go on to
				// their normal handling.
				if(event.getAction() != KeyEvent.ACTION_DOWN)
					return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
							|| keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;

				switch(keyCode)	{
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					seekBy(false);
					break;
					
				case KeyEvent.KEYCODE_DPAD_LEFT:
					seekBy(true);
					break;
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					if(isPlaying())	{
						pause();
						
						hideTimer.cancel();
						
						playView.setVisibility(View.VISIBLE);
						playPauseView.setBackground(android.support.v4.content.ContextCompat.getDrawable(PlayerActivity.appContext,R.drawable.icon_play));
					}
					else	{
						start();
						playView.setVisibility(View.INVISIBLE);
						hideTimer.start();
						playPauseView.setBackground(android.support.v4.content.ContextCompat.getDrawable(PlayerActivity.appContext,R.drawable.icon_pause));
					}
					
					break;
				default:
					return false;
				}
				
				return true;
			}
		});
		
		if(isPlaying())	{
			playView.setVisibility(View.INVISIBLE);
			playPauseView.setBackground(android.support.v4.content.ContextCompat.getDrawable(PlayerActivity.appContext,R.drawable.icon_pause));
		}
		else	{
			playView.setVisibility(View.VISIBLE);
			playPauseView.setBackground(android.support.v4.content.ContextCompat.getDrawable(PlayerActivity.appContext,R.drawable.icon_play));
		}
		
		controlPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		controlPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		controlPopup.setFocusable(true);
		controlPopup.setOutsideTouchable(true);
		controlPopup.update();
		
		
		// Showing is posted to the view's queue, so it happens after this method returns; focus
		// then goes to the bar inside the shown popup.
		post(new Runnable() {
			
			@Override
			public void run() {
				controlPopup.showAtLocation(IJKVideoView.this, Gravity.BOTTOM, 0, 40);
				progressBar.requestFocus();
			}
		});
		
		resetHideTimer();
	}

	private Runnable seekResetTask;
	
	// Moves the seek bar one step; the step grows after many repeated presses
	// and the actual seek happens one second after the last press.
	public void seekBy(boolean backward)	{
		seeking= true;
		seekAcceleration++;
		
		if(seekAcceleration > 100)
			seekStep = 0.005f;

		
		resetHideTimer();
		
		// The step is cut to an int: a 3,600,000 ms stream moves 3,600 ms per press, then 18,000
		// ms after the switch, and a maximum under 1,000 ms moves 0.
		int advance = (int) (seekStep * progressBar.getMax());
		if(backward == true)
			advance = -advance;
		// incrementProgressBy keeps the result within the bar's range and is not a user change, so
		// onProgressChanged does not seek here.
		progressBar.incrementProgressBy(advance);

		currentPosText.setText(formatTime(progressBar.getProgress()));
	
		// The one Runnable is reused: each press removes its pending run and posts it again, so
		// the commit happens once, one second after the last press.
		if(seekResetTask != null)
			handler.removeCallbacks(seekResetTask);
		else	{
			seekResetTask = new Runnable() {
				
				@Override
				public void run() {
					seeking = false;
					seekAcceleration = 0;
					
					if(hideTimer != null)	{
						hideTimer.cancel();
						hideTimer.start();
					}
					
					seekTo(progressBar.getProgress());
					progressBar.setProgress(progressBar.getProgress());
					currentPosText.setText(formatTime(progressBar.getProgress()));
					
					lastSeekPosition = progressBar.getProgress();		
					seekStep = 0.001f;
				}
			};
		}
		
		handler.postDelayed(seekResetTask, 1000);

	}
	@Override
	protected Parcelable onSaveInstanceState()	{
		ChannelStore.saveState();
		return super.onSaveInstanceState();
	}
	
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
		
	}
}
