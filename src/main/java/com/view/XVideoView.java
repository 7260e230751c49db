/*
 * Plays video through the platform VideoView and adds popup controls: seek bar, time labels, play
 * overlay and play/pause button, hidden by a six-second CountDownTimer that also refreshes the bar
 * each second. showControls builds the popup and must precede seekBy, which moves only the bar and
 * commits seekTo one second after the last D-pad press. setScaleMode stores a mode and the
 * player's frame size, then requests a layout. onMeasure uses both to choose the view's size and
 * writes the result back into the same size fields, which showControls reads to size the play
 * overlay.
 */
package com.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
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
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.solnoro.powerful.PlayerActivity;
import com.solnoro.powerful.data.store.ChannelStore;
import com.logging.core.DebugLog;
import com.tvv.tw.R;

import nplus.n.p.NPStringFogPlus;

public class XVideoView extends VideoView {

	/**
	 * Frame size read from the player by setScaleMode, then replaced on each measure by the size
	 * onMeasure picked.
	 */
	private int videoWidth;
	private int videoHeight;
	/**
	 * Chooses the sizing rule in onMeasure: 0 fill, 1 fit keeping the frame's shape, 2 four by
	 * three, 3 sixteen by nine; any other value keeps the stored size.
	 */
	private int scaleMode;
	boolean seeking = false;

	public XVideoView(Context context) {
		super(context);
	}

	public XVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XVideoView(Context context, AttributeSet attrs, int defStyle) {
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
	 * Static count of presses since the last commit, shared by all instances of this class; more
	 * than 100 switches seekStep to 0.005.
	 */
	static float seekAcceleration = 0;
	private float seekStep = 0.001F;
	long lastSeekPosition;
	private Handler handler = new Handler();

	/**
	 * Splits milliseconds into hours, minutes and seconds by integer division; for example 59,999
	 * ms gives 0 h, 0 min, 59 s, with hours added only when above zero.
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
	 * Cancels and restarts the countdown, creating it on first use, so the popup closes six
	 * seconds after the latest call.
	 */
	private void resetHideTimer()	{
		if(hideTimer==null)	{
			hideTimer = new CountDownTimer(6000, 1000)	{

				@Override
				public void onFinish() {
					
					if(controlPopup != null)
						controlPopup.dismiss();
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// A pressed bar or a pending key seek owns the position, so the tick leaves
					// the bar and time label as they are.
					if(progressBar.isPressed() || seeking == true)
						return;
					
					progressBar.setProgress(getCurrentPosition());
					progressBar.setSecondaryProgress((int) ((getBufferPercentage()/100.0f)*getDuration()));
					currentPosText.setText(formatTime(getCurrentPosition()));
					
				}
				
			};
		}
		else	{
			hideTimer.cancel();
		}
			
		hideTimer.start();

	}
	
	/**
	 * Stores the mode and rereads the frame size, then requestLayout makes onMeasure run with
	 * them.
	 */
	public void setScaleMode(int scaleMode, MediaPlayer player)	{
		this.scaleMode = scaleMode;
		
		// If reading the player throws, such as on a null player, the earlier sizes stay and only
		// the mode changes.
		try	{
			this.videoWidth = player.getVideoWidth();
			this.videoHeight = player.getVideoHeight();
		}
		catch(Exception er)	{
			
		}
		
		requestLayout();
	}
	
	public void showControls(final Context context, Activity activity)	{
		PlayerActivity.overlayView.setVisibility(View.GONE);
		final View popupView = activity.getLayoutInflater().inflate(R.layout.progress_bar, null);
		currentPosText = (TextView) popupView.findViewById(R.id.tv_currentpos);
		
		TextView durationText = (TextView) popupView.findViewById(R.id.tv_duration);

		playPauseView = popupView.findViewById(R.id.iv_playpause);
		playView = popupView.findViewById(R.id.iv_play);
		playContainer = popupView.findViewById(R.id.ll_play);
		

		ViewGroup.LayoutParams params = playView.getLayoutParams();
		
		// Uses the size left by the last onMeasure, so in mode 0 a 1080-pixel-tall view gives a
		// 154-pixel overlay.
		params.width = videoHeight/7;
		params.height = videoHeight/7;
		
		progressBar = (SeekBar) popupView.findViewById(R.id.pb_progressbar);
		progressBar.setMax(getDuration());
		progressBar.setProgress(getCurrentPosition());
		progressBar.setSecondaryProgress((int) ((getBufferPercentage()/100.0f)*getDuration()));
		currentPosText.setText(formatTime(getCurrentPosition()));
		durationText.setText(formatTime(getDuration()));
		
		progressBar.requestFocus();
		
		popupView.findViewById(R.id.tv_tiny_win).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				ChannelStore.showTinyWindow();
				
			}
		});
		
		playContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				if(isPlaying() && controlPopup != null)	{
					controlPopup.dismiss();
				}
			}
		});
		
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

		
		// During a drag the seek is held back until the finger lifts; other user changes seek at
		// once. Changes made by code are skipped at the top of onProgressChanged.
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekTo((int) lastSeekPosition);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				if(fromUser == false)
					return;
				
				if(hideTimer != null)	{
					hideTimer.cancel();
					hideTimer.start();
				}
				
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

				// Every key up is reported as handled, and the switch below has no default, so
				// every key down reaching the focused bar is handled too; only the four listed
				// keys act.
				if(event.getAction() != KeyEvent.ACTION_DOWN)
					return true;

				switch(keyCode)	{
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					seekBy(false);
					break;
					
				case KeyEvent.KEYCODE_DPAD_LEFT:
					seekBy(true);
					break;
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// Enter or centre toggles playback; pausing stops the countdown so the
					// controls stay until playback resumes.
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
		
		// The popup is focusable so key events reach the focused bar, and it is shown later
		// through post so this method finishes first.
		controlPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		controlPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		controlPopup.setFocusable(true);
		controlPopup.setOutsideTouchable(true);
		controlPopup.update();
		
		
		post(new Runnable() {
			
			@Override
			public void run() {
				controlPopup.showAtLocation(XVideoView.this, Gravity.BOTTOM, 0, 40);
				progressBar.requestFocus();
			}
		});
		
		resetHideTimer();
	}

	private Runnable seekResetTask;
	
	// Moves the seek bar one step; the step grows after many repeated presses
	// and the actual seek happens one second after the last press.
	public void seekBy(boolean backward)	{
		DebugLog.debug(NPStringFogPlus.decode(new byte[]{}));
		
		seeking= true;
		seekAcceleration++;
		
		if(seekAcceleration > 100)
			seekStep = 0.005f;

		
		resetHideTimer();
		
		// Step is a fraction of the duration cut to an int: with a 600,000 ms maximum each press
		// moves 600 ms, or 3,000 ms after 100 quick presses.
		int advance = (int) (seekStep * progressBar.getMax());
		if(backward == true)
			advance = -advance;
		progressBar.incrementProgressBy(advance);

		currentPosText.setText(formatTime(progressBar.getProgress()));
	
		// Reposting the same Runnable after removing it delays the commit until one second after
		// the latest press.
		if(seekResetTask != null)
			handler.removeCallbacks(seekResetTask);
		else	{
			seekResetTask = new Runnable() {
				
				@Override
				public void run() {
					// Commit: clears seeking so ticks resume, resets count and step, restarts the
					// countdown and seeks the player to the bar's position.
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
	
	public void setUserAgent(String userAgent)	{
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with 0 gives the size allowed by the parent, or 0 when the parent leaves
		// it unspecified.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		
		switch(scaleMode)	{
		case 0:
			videoWidth = width;
			videoHeight = height;
			break;
		case 1:
			// Before any frame size is known, fit mode falls back to filling the view.
			if ((videoWidth == 0) || (videoHeight == 0))	{
				videoWidth = width;
				videoHeight = height;
			}
			else	{
				// compare aspect ratios by cross-multiplying to avoid integer truncation
				if ((long) videoWidth * height > (long) videoHeight * width)	{
					// Writing back into the size fields means later passes fit from this result,
					// not the frame, until setScaleMode reads the player again.
					videoHeight = videoHeight * width / videoWidth;
					videoWidth = width;
				}
				else	{
					videoWidth = videoWidth * height / videoHeight;
					videoHeight = height;
				}
			}
			
			break;
		case 2:
			// Height fills the view and width follows: 1080 gives 1440, whatever the frame's own
			// shape.
			videoHeight = height;
			videoWidth = 4*videoHeight/3;
			break;
		case 3:
			// Width fills the view and height follows: 1920 gives 1080.
			videoWidth = width;
			videoHeight = 9*videoWidth/16;
			break;
		default:
			break;
		}
		
		setMeasuredDimension(videoWidth, videoHeight);
	}

	
	
	@Override
	protected Parcelable onSaveInstanceState()	{
		// ChannelStore saves its state before the view's own state is returned.
		ChannelStore.saveState();
		return super.onSaveInstanceState();
	}

	public void setHudView(TableLayout table) {
		
	}

}
