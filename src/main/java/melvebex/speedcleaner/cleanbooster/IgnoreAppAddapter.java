/*
 * Renders MonitorItem rows for the ignore screen: the icon, the label (or the package name when
 * the label is null), the app type and a mark that differs for checked and unchecked items.
 */
package melvebex.speedcleaner.cleanbooster;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter shared by both lists. data is the same list object the activity mutates, so
 * notifyDataSetChanged reflects moves made there.
 */
public class IgnoreAppAddapter extends ArrayAdapter<MonitorItem> {
    ArrayList<MonitorItem> data;
    int layoutID;
    Activity context;

    public IgnoreAppAddapter(Activity context, int resource, ArrayList<MonitorItem> objects) {
        super(context, resource, objects);
        this.context = context;
        layoutID = resource;
        data = objects;
    }

    /**
     * Reuses convertView when it is given but still looks up the child views on each call, storing
     * a fresh ViewHolder as the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(layoutID, null);
        }
        ViewHolder viewHolder = new ViewHolder();
        MonitorItem monitorItem = data.get(position);
        viewHolder.mIcon = (ImageView) v.findViewById(R.id.img_icon);
        viewHolder.mAppName = (TextView) v.findViewById(R.id.tv_app_name);
        viewHolder.mAppType = (TextView) v.findViewById(R.id.tv_app_type);
        viewHolder.mImgCheck = (ImageView) v.findViewById(R.id.img_check);
        v.setTag(viewHolder);
        if (monitorItem.getIcn() != null)
            viewHolder.mIcon.setBackgroundDrawable(monitorItem.getIcn());
        if (monitorItem.getLabel() != null) {
            viewHolder.mAppName.setText(monitorItem.getLabel());
        } else {
            viewHolder.mAppName.setText(monitorItem
                    .getPkg());
        }
        viewHolder.mAppType.setText(monitorItem
                .getAppType());
        // Checked items, those on the ignore list, get the remove icon and the others get the add
        // icon, each with its own tint.
        if(monitorItem.isChecked()){
            viewHolder.mImgCheck.setImageResource(R.drawable.icon_remove_app);
            viewHolder.mImgCheck.setColorFilter(Color.parseColor("#F44336"));
        }else {
            viewHolder.mImgCheck.setImageResource(R.drawable.icon_add_app);
            viewHolder.mImgCheck.setColorFilter(Color.parseColor("#2196F3"));
        }

        // The entry animation plays only on the first bind of an item; clearing firstView means a
        // later bind after a scroll or notifyDataSetChanged shows the row without it, even after
        // the item moves to the other list.
        if (data.get(position).isFirstView()) {
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.activity_in);
            v.startAnimation(animation);
            data.get(position).setFirstView(false);
        }

        return v;
    }

    class ViewHolder {
        ImageView mIcon,mImgCheck;
        TextView mAppName;
        TextView mAppType;
    }
}
