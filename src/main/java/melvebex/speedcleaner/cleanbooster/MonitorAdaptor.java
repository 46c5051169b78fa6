/*
 * Draws each MonitorItem as a row with its icon, name, running state, a Stop button and its share
 * of total RAM. The Stop button stores the row's package and position in the static selectedPkg
 * and pos, then opens the system app details screen with request code 4, which
 * MonitorActivity.onActivityResult checks. Total RAM is read again from /proc/meminfo on every
 * getView call.
 */
package melvebex.speedcleaner.cleanbooster;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class MonitorAdaptor extends ArrayAdapter<MonitorItem>{
	
	/**
	 * The same list passed to super, so rows reflect changes made to MonitorActivity's sortedList.
	 */
	ArrayList<MonitorItem> data;
	Activity context;
	int layoutID;

	/**
	 * Set by the Stop button and read back in MonitorActivity.onActivityResult: selectedPkg holds the
	 * chosen package and pos its row position.
	 */
	public static String selectedPkg;
	public static int pos;

	
	public MonitorAdaptor(Activity context, int resource, ArrayList<MonitorItem> objects) {
		super(context, resource, objects);
		 this.context=context;
		 this.layoutID=resource;
		 this.data=objects;
	}
	float percent;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		if(row == null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = inflater.inflate(layoutID , null);
		}
		
		
		// A new holder is built and its views looked up on every call, even for a recycled row, so
		// the tag always matches the current views.
		ViewHolder holder = new ViewHolder();
		MonitorItem item = data.get(position);
		
		holder.mIcon = (ImageView) row.findViewById(R.id.img_icon);
		holder.mAppName = (TextView) row.findViewById(R.id.tv_app_name);
		holder.isRunning = (TextView) row.findViewById(R.id.tv_status);
		holder.btnStop = (Button) row.findViewById(R.id.btn_stop);
		holder.mProgressbar =(ProgressBar) row.findViewById(R.id.progress_bar);
		holder.mPercent =(TextView) row.findViewById(R.id.tv_percent);
		row.setTag(holder);

		// The position rides on the button's tag, so the listener reads the row it is drawn for
		// now, even when the row view is recycled.
		holder.btnStop.setTag(position);
		if (item.getIcn() != null) {
			holder.mIcon.setBackgroundDrawable(item.getIcn());
		}
		// set app name
		if(item.getLabel()!=null){
			holder.mAppName.setText(item.getLabel());
		}else{
			holder.mAppName.setText(item.getPkg());
		}

		// A stopped row disables its button, so the settings screen cannot be opened again from
		// that row.
		if (item.running == false) {

			holder.btnStop.setEnabled(false);
			holder.isRunning.setText(R.string.stoped);
		} else {
			holder.btnStop.setEnabled(true);
			holder.isRunning.setText(R.string.running);
			
		}

		holder.btnStop.setOnClickListener(new View.OnClickListener() {

			private String pkgName;

			@Override
			public void onClick(View view) 
			{		
				pkgName = MonitorAdaptor.this.data.get((Integer)view.getTag()).getPkg();
				pos = (Integer)view.getTag();
				selectedPkg = pkgName;

				Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				detailsIntent.setData(Uri.parse("package:" + pkgName));
				context.startActivityForResult(detailsIntent, 4);
			}


		});

		int size = data.get(position).getSize();
		long total_memory = getTotalMemory();
		// size/1024 is integer division, so 1500 KB counts as 1 MB; with 3888 MB total, 51200 KB
		// gives 100*50/3888 ≈ 1.3%. If getTotalMemory returns -1, the result is negative.
		percent= 100*(size/1024) / (float)total_memory;
		String percentText = String.format("%.1f",percent);
		holder.mPercent.setText(percentText+"%");
		// The cast applies to percent before multiplying, so 2.4% gives progress 10.
		holder.mProgressbar.setProgress((int) percent*5);
	
		// Each item animates in once; clearing firstView keeps scrolling from replaying the slide.
		if (data.get(position).isFirstView())
		{
			Animation ani = AnimationUtils.loadAnimation(context,
					R.anim.slide_in_left_list_view);
			row.startAnimation(ani);
			data.get(position).setFirstView(false);
		}
		 return row;
	}

	private int initial_memory;

	/**
	 * Reads the first line of /proc/meminfo (MemTotal), whose second token is in KB, and returns
	 * MB; "3981312 kB" gives 3888. Returns -1 on an IOException.
	 */
	public long getTotalMemory() {  
	    String path = "/proc/meminfo";  
	    long total=-1;       
	    try{  
	        BufferedReader reader= new BufferedReader(new FileReader(path),8192);          
	        String totalString = reader.readLine();
	        // Split on runs of whitespace
	        String[] parts = totalString.split("\\s+");
	        initial_memory =  Integer.parseInt(parts[1]) / 1024;
	    
	        reader.close();
	        
	        total= initial_memory;
	    }catch(IOException e){     
	  }
	    return total;
}
	class ViewHolder {
		ImageView mIcon;
		TextView mAppName, isRunning;
		Button btnStop;
		ProgressBar mProgressbar ;
		TextView mPercent;
			}
	}
