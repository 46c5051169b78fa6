/*
 * Binds a list of MonitorItem entries into rows that show an icon, the label or the package name,
 * the app type, a size in KB or MB, and a checked or unchecked mark. The adapter keeps a reference
 * to the same list it hands to ArrayAdapter, so each getView call reads the items' current state.
 * Each item animates in only the first time its row is drawn.
 */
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
	ArrayList<MonitorItem> data = null;
	float percent;

	private int initial_memory;
	public static String selectedPkg;
	public static int pos;

	public CleanRamAddapter(Activity context, int resource,
			ArrayList<MonitorItem> objects) {
		super(context, resource, objects);
		this.context = context;
		this.layoutID = resource;
		this.data = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused, but its child views are looked up again on every call, and the
		// holder stored as its tag is rebuilt each time.
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(layoutID, null);
		}
		ViewHolder holder = new ViewHolder();
		MonitorItem item = data.get(position);
		holder.mIcon = (ImageView) v.findViewById(R.id.img_icon);
		holder.mAppName = (TextView) v.findViewById(R.id.tv_app_name);
		holder.appSize = (TextView) v.findViewById(R.id.tv_app_size);
		holder.mImgCheck = (ImageView) v.findViewById(R.id.img_check);
		holder.mAppType = (TextView) v.findViewById(R.id.tv_app_type);
		v.setTag(holder);

		// With a null icon the background is cleared, so a recycled row never shows the previous
		// app's icon.
		if (item.getIcn() != null) {
			holder.mIcon.setBackgroundDrawable(item
					.getIcn());
		} else
			holder.mIcon.setBackgroundDrawable(null);

		if (item.getLabel() != null) {
			holder.mAppName.setText(item
					.getLabel());
		} else
			holder.mAppName.setText(item.getPkg());

		holder.mAppType.setText(item.getAppType());

		// Sizes are in KB. Under 1024 the value is truncated to whole KB (512.7 shows 512);
		// otherwise it is divided by 1024 and shown with two decimals (3072 shows 3.00 with the MB
		// suffix). String.format uses the default locale, so the decimal mark follows any locale
		// set by setLanguage.
		double current = data.get(position).getSize();
		if (current < 1024) {
			holder.appSize.setText((int) current + context.getString(R.string.kb));
		} else {
			holder.appSize.setText(String.format("%.2f" + context.getString(R.string.mb),
					(current / 1024)));
		}
		if (item.isChecked() == true) {
			holder.mImgCheck.setImageResource(R.drawable.checked);
		} else {
			holder.mImgCheck.setImageResource(R.drawable.unchecked);
		}
		// The flag is cleared right after the animation starts, so scrolling back to the row does
		// not replay it.
		if (data.get(position).isFirstView() == true) {
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.activity_in);
			v.startAnimation(animation);
			data.get(position).setFirstView(false);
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
