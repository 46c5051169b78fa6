/*
 * Builds and shows the app's modal choice dialogs: theme, language, temperature unit, an exit
 * prompt with a rating link, and a widget notice. Each show method creates a new Dialog on the
 * constructor's activity and inflates a layout with no title bar. It tints the layout with
 * ActivityMelveBex.themecolor3 and wires click listeners that close the dialog. Most of them also
 * persist the choice through a SaveModeDataBase or call back into the activity passed in. The
 * dialog and mSaveModeDataBase fields are replaced by every show call, and listeners read those
 * fields at click time, so one manager should show one dialog at a time.
 */
package melvebex.speedcleaner.cleanbooster;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;

public class MyDialogManager {
	/**
	 * Holds the most recently built dialog; every listener below dismisses through this field, not
	 * through a local copy, so a later show call changes which dialog an older listener closes.
	 */
	Dialog dialog;
	TextView tvContent, tvTitle;
	ListView mListviewdlg = null;
	private Activity mActivity = null;
	int pos, mode;
	/**
	 * Reassigned by each show method that reads or stores settings, using that method's activity
	 * as the context; listeners write through whatever instance this field holds when they run.
	 */
	SaveModeDataBase mSaveModeDataBase;
	ImageView btnBack, btnNext;

	/**
	 * mActivity supplies the window and the layout inflater for every dialog, while the activity
	 * handed to each show method is used separately for storage and callbacks.
	 */
	public MyDialogManager(Activity ctx) {

		mActivity = ctx;
	}

	/**
	 * Checks the row of the stored theme number and maps the six rows to theme numbers 1 to 6. A
	 * tap hands that number to setThemes on the caller and closes the dialog. This method itself
	 * writes nothing to storage.
	 */
	public void showThemeDialog(final SettingActivity mContext) {
		dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.theme_dialog, null, false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);

		TextView tvTitle = (TextView) view.findViewById(R.id.title_dialog);
		// Title and accents take the shared theme color from ActivityMelveBex.themecolor3, so
		// they follow the current theme.
		tvTitle.setTextColor(ActivityMelveBex.themecolor3);
		final LinearLayout fl1 = (LinearLayout) view.findViewById(R.id.ll_theme_blue_grey);
		final LinearLayout fl2 = (LinearLayout) view.findViewById(R.id.ll_theme_idigo);
		final LinearLayout fl3 = (LinearLayout) view.findViewById(R.id.ll_theme_pink);
		final LinearLayout fl4 = (LinearLayout) view.findViewById(R.id.ll_theme_purple);
		final LinearLayout fl5 = (LinearLayout) view.findViewById(R.id.ll_theme_cyan);
		final LinearLayout fl6 = (LinearLayout) view.findViewById(R.id.ll_theme_blue);
		
		final ImageView ckecked1 = (ImageView) view.findViewById(R.id.checked_1);
		final ImageView ckecked2 = (ImageView) view.findViewById(R.id.checked_2);
		final ImageView ckecked3 = (ImageView) view.findViewById(R.id.checked_3);
		final ImageView ckecked4 = (ImageView) view.findViewById(R.id.checked_4);
		final ImageView ckecked5 = (ImageView) view.findViewById(R.id.checked_5);
		final ImageView ckecked6 = (ImageView) view.findViewById(R.id.checked_6);

		mSaveModeDataBase = new SaveModeDataBase(mContext);

		// THEMES is stored as text; Integer.parseInt throws NumberFormatException if the stored
		// value is not a decimal integer, and then the dialog is never shown.
		String mode = mSaveModeDataBase.getStaticValue("THEMES");

		switch (Integer.parseInt(mode)) {
		case 1:
			ckecked1.setVisibility(View.VISIBLE);
			break;
		case 2:
			ckecked2.setVisibility(View.VISIBLE);
			break;
		case 3:
			ckecked3.setVisibility(View.VISIBLE);
			break;
		case 4:
			ckecked4.setVisibility(View.VISIBLE);
			break;
		case 5:
			ckecked5.setVisibility(View.VISIBLE);
			break;
		case 6:
			ckecked6.setVisibility(View.VISIBLE);
			break;
		// Any number outside 1 to 6, for example 0 or 7, checks the second row, the same one theme
		// 2 uses.
		default:
			ckecked2.setVisibility(View.VISIBLE);
			break;
		}

		fl1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.setThemes(1);
				dialog.dismiss();
			}
		});

		fl2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.setThemes(2);
				dialog.dismiss();

			}
		});
		fl3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.setThemes(3);
				dialog.dismiss();
			}
		});

		fl4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.setThemes(4);
				dialog.dismiss();

			}
		});
		fl5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.setThemes(5);
				dialog.dismiss();

			}
		});
		fl6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.setThemes(6);
				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**
	 * Offers N/A and four language codes. The stored code decides which radio image is drawn
	 * checked and tinted, and a code matching none of the five leaves every row unchecked.
	 */
	public void showLanguage(final SettingActivity mSettingActivity) {
		dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.language_dialog, null, false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);

		TextView tvTitle = (TextView) view.findViewById(R.id.title_dialog);
		tvTitle.setTextColor(ActivityMelveBex.themecolor3);

		mSaveModeDataBase = new SaveModeDataBase(mSettingActivity);

		FrameLayout flna = (FrameLayout) view.findViewById(R.id.fl_n_a);
		FrameLayout flen = (FrameLayout) view.findViewById(R.id.fl_english);
		FrameLayout flvn = (FrameLayout) view.findViewById(R.id.fl_tieng_viet);
		FrameLayout flru = (FrameLayout) view.findViewById(R.id.fl_nga);
		FrameLayout flhi = (FrameLayout) view.findViewById(R.id.fl_hindi);

		ImageView imgna = (ImageView) view.findViewById(R.id.img_n_a);
		ImageView imgen = (ImageView) view.findViewById(R.id.img_english);
		ImageView imgvn = (ImageView) view.findViewById(R.id.img_tieng_viet);
		ImageView imgru = (ImageView) view.findViewById(R.id.img_nga);
		ImageView imghi = (ImageView) view.findViewById(R.id.img_hindi);

		// language is read once when the dialog opens and is captured by the listeners below. The
		// listeners compare against this snapshot, not against whatever is stored when the click
		// happens.
		final String language = mSaveModeDataBase.getStaticValue("LANGUAGE");

		// Stored values are compared by exact string, so "EN" or "en-US" matches no branch.
		if (language.equals("N/A")) {
			imgna.setImageResource(R.drawable.radio_button_checked);
			imgna.setColorFilter(ActivityMelveBex.themecolor3);
		} else if (language.equals("en")) {
			imgen.setImageResource(R.drawable.radio_button_checked);
			imgen.setColorFilter(ActivityMelveBex.themecolor3);
		} else if (language.equals("vi")) {
			imgvn.setImageResource(R.drawable.radio_button_checked);
			imgvn.setColorFilter(ActivityMelveBex.themecolor3);
		} else if (language.equals("ru")) {
			imgru.setImageResource(R.drawable.radio_button_checked);
			imgru.setColorFilter(ActivityMelveBex.themecolor3);
		} else if (language.equals("hi")) {
			imghi.setImageResource(R.drawable.radio_button_checked);
			imghi.setColorFilter(ActivityMelveBex.themecolor3);
		}

		// The N/A row stores its value on every tap, even if it is already selected, and it makes
		// no setLanguage call, unlike the four language rows.
		flna.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSaveModeDataBase.updateStaticValue("LANGUAGE", "N/A");
				dialog.dismiss();
			}
		});

		flen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only a code different from the snapshot triggers setLanguage and the store
				// write. For example, if "en" was stored when the dialog opened, tapping English
				// skips both calls and just closes the dialog.
				if (!language.equals("en")) {
					// The activity is told about the new language before the value is written, so
					// setLanguage runs while storage still holds the previous code.
					mSettingActivity.setLanguage("en");
					mSaveModeDataBase.updateStaticValue("LANGUAGE", "en");
				}
				dialog.dismiss();
			}
		});
		flvn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!language.equals("vi")) {
					mSettingActivity.setLanguage("vi");
					mSaveModeDataBase.updateStaticValue("LANGUAGE", "vi");
				}
				dialog.dismiss();
			}
		});
		flru.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!language.equals("ru")) {
					mSettingActivity.setLanguage("ru");
					mSaveModeDataBase.updateStaticValue("LANGUAGE", "ru");
				}
				dialog.dismiss();
			}
		});
		flhi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!language.equals("hi")) {
					mSettingActivity.setLanguage("hi");
					mSaveModeDataBase.updateStaticValue("LANGUAGE", "hi");
				}
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Confirms leaving ActivityMelveBex. The quit button only closes the dialog and finishes the
	 * activity. The OK button also stores TEMP_REMINDER_LEVEL and opens the store page. Its
	 * SaveModeDataBase is built before the layout, using the main activity as the context.
	 */
	public void exitDialog(final ActivityMelveBex mMainActivity) {
		dialog = new Dialog(mActivity);
		mSaveModeDataBase = new SaveModeDataBase(mMainActivity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.exit_dialog, null, false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);

		TextView tvTitle = (TextView) view.findViewById(R.id.title_dialog);
		tvTitle.setTextColor(ActivityMelveBex.themecolor3);

		TextView tvQuit = (TextView) view.findViewById(R.id.btn_quit);
		TextView tvOK = (TextView) view.findViewById(R.id.btn_ok);

		tvQuit.setTextColor(ActivityMelveBex.themecolor3);
		tvOK.setTextColor(ActivityMelveBex.themecolor3);

		tvQuit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before finish so its window does not outlive the
				// activity that owns it.
				dialog.dismiss();

				mMainActivity.finish();
			}
		});

		tvOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The value "2" is written as a string before the activity finishes, so the write
				// happens even though the activity is closing.
				mSaveModeDataBase.updateStaticValue("TEMP_REMINDER_LEVEL", "2");
				mMainActivity.finish();

				// The Play Store link opens through ACTION_VIEW on the melvebex package page. It
				// is started from the activity that was just asked to finish, and the new activity
				// still launches.
				Intent intentRate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=melvebex.speedcleaner.cleanbooster"));
				mMainActivity.startActivity(intentRate);

			}
		});

		dialog.show();

	}

	/**
	 * Shows a themed notice with one OK button. It reads and stores nothing and takes no argument,
	 * so the constructor's activity is its only context.
	 */
	public void widgetDialog() {
		dialog = new Dialog(mActivity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.widget_buton_dialog, null, false);
		// Touching outside does not close this dialog; only the OK row, or the back key through
		// the dialog's default cancel, dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);


		LinearLayout llbg = (LinearLayout) view.findViewById(R.id.ll_widget_bg);
		llbg.setBackgroundColor(ActivityMelveBex.themecolor3);
		
		View v = view.findViewById(R.id.view);
		v.setBackgroundColor(ActivityMelveBex.themecolor3);
		
		LinearLayout btnOK = (LinearLayout) view.findViewById(R.id.btn_ok);
		TextView tvOK = (TextView) view.findViewById(R.id.tv_ok);

		tvOK.setTextColor(ActivityMelveBex.themecolor3);

		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	/**
	 * Lets the user pick between two temperature units stored under TEMP_UNIT as "1" or "2", then
	 * reports the choice to setTempUnit on the settings activity.
	 */
	public void showTemp(final SettingActivity mSettingActivity) {
		dialog = new Dialog(mActivity);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.dialog_temp_unit, null, false);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		
		TextView tvTitle = (TextView) view.findViewById(R.id.title_dialog);
		tvTitle.setTextColor(ActivityMelveBex.themecolor3);
		
		FrameLayout flc = (FrameLayout) view.findViewById(R.id.fl_c);
		FrameLayout flf = (FrameLayout) view.findViewById(R.id.fl_f);
		
		ImageView imgc = (ImageView) view.findViewById(R.id.img_c);
		ImageView imgf = (ImageView) view.findViewById(R.id.img_f);
		
		mSaveModeDataBase = new SaveModeDataBase(mSettingActivity);
		
		final String unit = mSaveModeDataBase.getStaticValue("TEMP_UNIT");
		
		// A stored "1" checks the first row. Any other value, whether "2" or something unexpected,
		// checks the second row, so exactly one row always shows as selected.
		if (unit.equals("1")) {
			imgc.setImageResource(R.drawable.radio_button_checked);
			imgc.setColorFilter(ActivityMelveBex.themecolor3);
		} else {
			imgf.setImageResource(R.drawable.radio_button_checked);
			imgf.setColorFilter(ActivityMelveBex.themecolor3);
		}

		
		flc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The first row always writes "1" and notifies the activity, even when "1" is
				// already stored. Here the value is saved before the callback, the reverse of the
				// language rows.
				mSaveModeDataBase.updateStaticValue("TEMP_UNIT", "1");
				mSettingActivity.setTempUnit(1);
				dialog.dismiss();
			}
		});
		
		flf.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The second row compares with the snapshot taken when the dialog opened. With "2"
				// stored, tapping it only closes the dialog. With "1" or any other value stored,
				// it writes "2" and calls setTempUnit(2).
				if (!unit.equals("2")) {
					mSaveModeDataBase.updateStaticValue("TEMP_UNIT", "2");
					mSettingActivity.setTempUnit(2);
				}
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
	}
}
