/*
 * Sets a wake-up alarm on the connected device. The user picks a wake time with a TimePicker and a
 * duration from a fixed list, and both are saved in the "wakeup" preferences. Turning the switch
 * on sends a TuningCommand with the current time, the wake time and the duration three times;
 * turning it off sends it once with duration 0. A one-second Timer posts to clockHandler to show
 * the current time on the main thread. It runs only between onResume and onPause.
 */
package com.brasanex.app.fragment;

import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brasanex.application.R;
import com.brasanex.bt.view.DurationDialog;
import com.brasanex.bt.view.Switch;
import com.brasanex.bt.spp.command.GainCommand;
import com.brasanex.bt.spp.command.TuningCommand;

import java.util.Timer;
import java.util.TimerTask;

public class WakeUpFragment extends BaseFragment implements View.OnClickListener {
	private Switch turnSwitch;

	private int currentHour, currentMinute;
	private RelativeLayout downTimeLayout;
	private TextView downTimeText;
	/**
	 * The only values the duration dialog can set. Each has two digits, which the highlight in
	 * updateDurationText relies on.
	 */
	private final int[] durations = { 10, 20, 30, 60, 90 };
	private int selectedDuration = 30;
	/**
	 * wakeHour stays -1 until initViews loads the saved time, which defaults to 7:30.
	 */
	private int wakeHour = -1, wakeMinute;
	private TextView currentTimeText;
	private Timer clockTimer;
	private Time time= new Time();


	private void scheduleWakeUp() {


		// The current time is read once here, and each repeated send reuses it. Duration and wake
		// time are read again by every send.
		time.setToNow();

		currentHour = time.hour;
		currentMinute = time.minute;

		// A new send ends the series still sending the last one.
		if (sendTimer != null) {
			sendTimer.cancel();
		}
		if (turnSwitch.isChecked()) {
			// Sends the command three times, 5 s apart; sentCount counts 0, 1 and 2, then cancels
			// the timer, which ends its thread.
			final Timer timer = sendTimer = new Timer();
			timer.schedule(new TimerTask() {
				int sentCount = 0;

				@Override
				public void run() {
					Log.d("apps", "send wake up action");
					connection.send(new TuningCommand((byte) 21,
							(byte) selectedDuration, (byte) currentHour, (byte) currentMinute, (byte) wakeHour,
							(byte) wakeMinute));
					if(sentCount++>=2){
						timer.cancel();
					}
				}
			}, 0, 5000);
		} else {
			// Duration 0 is what this command carries when the switch is off.
			connection.send(new TuningCommand(
					(byte) 21, (byte) 0, (byte) currentHour, (byte) currentMinute, (byte) wakeHour,
					(byte) wakeMinute));
		}
	}

	private Timer sendTimer;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_down_time:
			showDurationDialog();
			break;

		}

	}

	private TimePicker timePicker;
	protected DurationDialog durationDialog = null;

	private void updateDurationText() {
		if (downTimeText != null) {
			String template = getActivity().getResources().getString(
					R.string.label_wake_up_time_suffix);
			String text = String.format(template, selectedDuration);
			SpannableStringBuilder builder = new SpannableStringBuilder(text);

			// The two characters starting where the template's first "%" sits are coloured and
			// bolded. With a template like "… %d …" and duration 30, that covers "30".
			int percentIndex = template.indexOf("%");
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(
					getResources().getColor(R.color.pulsation_color_yellow));
			builder.setSpan(colorSpan, percentIndex, percentIndex + 2,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
			builder.setSpan(boldSpan, percentIndex, percentIndex + 2,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			downTimeText.setText(builder);

		}
	}

	private final int msgUpdateClock = 23333;
	private Handler clockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case msgUpdateClock:

				time.setToNow();
				int hour = time.hour;
				int minute = time.minute;
				String shour = "00";
				String sminute = "00";

				// Pads to two digits, so 9:05 shows as "09:05".
				if (hour < 10) {
					shour = "0" + hour;
				} else {
					shour = hour + "";
				}
				if (minute < 10) {
					sminute = "0" + minute;
				} else {
					sminute = minute + "";
				}

				currentTimeText.setText(getActivity().getString(
						R.string.current_time)
						+ "  " + shour + ":" + sminute);

				break;

			}
		}

	};
	SharedPreferences preferences;

	/**
	 * Stopping first stops timers from stacking when onResume() runs more than once; ticks go through the
	 * handler to update the view.
	 */
	private void startClock() {
		stopClock();
		clockTimer = new Timer();
		clockTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				clockHandler.sendEmptyMessage(msgUpdateClock);
			}
		}, 0, 1000);

	}

	private void stopClock() {
		// Nulling the field makes a second stop a no-op.
		if (clockTimer != null) {
			clockTimer.cancel();
			clockTimer = null;
		}
	}

	private void initViews(View view) {

		downTimeLayout = (RelativeLayout) view
				.findViewById(R.id.layout_down_time);
		downTimeLayout.setOnClickListener(this);
		turnSwitch = (Switch) view.findViewById(R.id.turn);
		turnSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						scheduleWakeUp();

					}
				});
		// Preferences are read before updateDurationText and the TimePicker setup, so both show
		// the saved values.
		preferences = getActivity().getSharedPreferences("wakeup", Context.MODE_PRIVATE);
		wakeHour = preferences.getInt("wakeUpHour", 7);
		wakeMinute = preferences.getInt("wakeUpMinute", 30);
		selectedDuration = preferences.getInt("time", 30);

		downTimeText = (TextView) view
				.findViewById(R.id.text_down_time);
		updateDurationText();
		currentTimeText = (TextView) view
				.findViewById(R.id.current_time_tv);

		timePicker = (TimePicker) view
				.findViewById(R.id.wake_up_timepicker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(wakeHour);
		timePicker.setCurrentMinute(wakeMinute);

		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						// Each change is saved right away. The switch is then cleared, so the
						// device gets the new time only after the switch is turned on again.
						wakeHour = hourOfDay;
						wakeMinute = minute;
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("wakeUpHour", wakeHour);
						editor.putInt("wakeUpMinute", wakeMinute);
						editor.commit();

						if (turnSwitch.isChecked()) {
							turnSwitch.setChecked(false);
						}

					}
				});

	}

	public void showDurationDialog() {
		try {
			// Opening the dialog again while it is showing does nothing.
			if (durationDialog != null && durationDialog.isShowing())
				return;

			durationDialog = new DurationDialog(getActivity());
			durationDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							// An index of -1 or one beyond the list leaves everything unchanged. A
							// valid pick is saved and shown. While the switch is on, it is also
							// sent at once as a GainCommand.
							int index = durationDialog.getSelectedIndex();
							if (index != -1 && index < durations.length) {
								selectedDuration = durations[index];

								SharedPreferences.Editor editor = preferences.edit();
								editor.putInt("time", selectedDuration);
								editor.commit();
								updateDurationText();
								if (turnSwitch.isChecked()) {
									connection.send(new GainCommand(
											(byte) 20, (byte) 1, (byte) selectedDuration));
								}
							}

						}
					});

			durationDialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.third_fragment_wake_up_mode,
				container, false);

		initViews(view);

		return view;

	}

	@Override
	public void onResume() {
		super.onResume();

		// The clock runs only while the fragment is resumed. onPause stops it again.
		startClock();
	}

	@Override
	public void onPause() {
		super.onPause();

		stopClock();
	}

}
