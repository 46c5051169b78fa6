package melvebex.speedcleaner.cleanbooster;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CleanRamAddapter extends ArrayAdapter<MonitorItem> {
	Activity context;
	int layoutID;
	ArrayList<MonitorItem> Data = null;
	float f;

	private int initial_memory;
	public static String OMG;
	public static int pos;

	/**
	 * objects is the list the adapter reads from. getView changes its items, clearing the
	 * first-view flag, so the caller and the adapter share that state.
	 */
	public CleanRamAddapter(Activity context, int resource,
			ArrayList<MonitorItem> objects) {
		super(context, resource, objects);
		this.context = context;
		this.layoutID = resource;
		this.Data = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			v = vi.inflate(layoutID, null);
		}
		// A new holder and new view lookups are made on every call, even for a recycled view, and
		// the tag is overwritten each time.
		ViewHolder localViewHolder = new ViewHolder();
		MonitorItem localMonitorItem;
		localMonitorItem = (MonitorItem) Data.get(position);
		localViewHolder.mIcon = (ImageView) v.findViewById(R.id.img_icon);
		localViewHolder.mAppName = (TextView) v.findViewById(R.id.tv_app_name);
		localViewHolder.appSize = (TextView) v.findViewById(R.id.tv_app_size);
		localViewHolder.mImgCheck = (ImageView) v.findViewById(R.id.img_check);
		localViewHolder.mAppType = (TextView) v.findViewById(R.id.tv_app_type);
		v.setTag(localViewHolder);

		// With a null icon the background is cleared, so a recycled row never shows the previous
		// app's icon.
		if (localMonitorItem.getIcn() != null) {
			localViewHolder.mIcon.setBackgroundDrawable(localMonitorItem
					.getIcn());
		} else
			localViewHolder.mIcon.setBackgroundDrawable(null);

		// Falls back to the package name when the app has no label.
		if (localMonitorItem.getLablerunningapp() != null) {
			localViewHolder.mAppName.setText(localMonitorItem
					.getLablerunningapp());
		} else
			localViewHolder.mAppName.setText(localMonitorItem.getPkg());

		localViewHolder.mAppType.setText(localMonitorItem.getAppType());

		// The size is in KB. Below 1024 it is truncated to a whole number, so 512.7 shows as "512"
		// plus the KB suffix. Otherwise 2560 is shown as "2.50" plus the MB suffix.
		double current = Data.get(position).getSize();
		if (current < 1024) {
			localViewHolder.appSize.setText((int) current + context.getString(R.string.kb));
		} else {
			// String.format uses the default locale, so the decimal separator follows the language
			// chosen in setLanguage.
			localViewHolder.appSize.setText(String.format("%.2f" + context.getString(R.string.mb),
					(current / 1024)));
		}
		if (localMonitorItem.isChecked() == true) {
			localViewHolder.mImgCheck.setImageResource(R.drawable.checked);
		} else {
			localViewHolder.mImgCheck.setImageResource(R.drawable.unchecked);
		}
		// The entry animation runs once per item. Clearing the flag stops it from replaying when
		// the row scrolls back into view.
		if (Data.get(position).isFistview() == true) {
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.activity_in);
			v.startAnimation(animation);
			Data.get(position).setFristview(false);
		}
		return v;
	}

	class ViewHolder {
		ImageView mIcon;
		TextView mAppName;
		TextView appSize;
		ImageView mImgCheck;
		TextView mAppType;
	}
}
