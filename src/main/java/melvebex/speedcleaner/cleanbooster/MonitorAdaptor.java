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
	
	ArrayList<MonitorItem> Data;
	Activity context;
	int layoutID;

	/**
	 * Set by the Stop button and read back in MonitorActivity.onActivityResult: OMG holds the
	 * chosen package and pos its row position.
	 */
	public static String OMG;
	public static int pos;

	
	public MonitorAdaptor(Activity context, int resource, ArrayList<MonitorItem> objects) {
		super(context, resource, objects);
		 this.context=context;
		 this.layoutID=resource;
		 this.Data=objects;
	}
	float f;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		if(row == null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = inflater.inflate(layoutID , null);
		}
		
		
		ViewHolder holder = new ViewHolder();
		MonitorItem item = Data.get(position);
		
		holder.mIcon = (ImageView) row.findViewById(R.id.img_icon);
		holder.mAppName = (TextView) row.findViewById(R.id.tv_app_name);
		holder.isRunning = (TextView) row.findViewById(R.id.tv_status);
		holder.btnStop = (Button) row.findViewById(R.id.btn_stop);
		holder.mProgressbar =(ProgressBar) row.findViewById(R.id.progress_bar);
		holder.mPercent =(TextView) row.findViewById(R.id.tv_percent);
		row.setTag(holder);

		// The row position travels in the tag, so the click handler looks up the item current for
		// the view when it is clicked.
		holder.btnStop.setTag(position);
		if (item.getIcn() != null) {
			holder.mIcon.setBackgroundDrawable(item.getIcn());
		}
		// set app name
		if(item.getLablerunningapp()!=null){
			holder.mAppName.setText(item.getLablerunningapp());
		}else{
			holder.mAppName.setText(item.getPkg());
		}

		if (item.btn == false) {

			holder.btnStop.setEnabled(false);
			holder.isRunning.setText(R.string.stoped);
		} else {
			holder.btnStop.setEnabled(true);
			holder.isRunning.setText(R.string.running);
			
		}

		holder.btnStop.setOnClickListener(new View.OnClickListener() {

			private String pkgName;

			@Override
			public void onClick(View paramAnonymousView) 
			{		
				pkgName = MonitorAdaptor.this.Data.get((Integer)paramAnonymousView.getTag()).getPkg();
				pos = (Integer)paramAnonymousView.getTag();
				OMG = pkgName;

				Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				detailsIntent.setData(Uri.parse("package:" + pkgName));
				// The result comes back to the activity with request code 4, which then checks
				// whether the package is still running.
				context.startActivityForResult(detailsIntent, 4);
			}


		});

		int size = Data.get(position).getSize();
		long total_memory = getTotalMemory();
		// size is in KB and total_memory in MB, so size/1024 is integer division, e.g. 51200 KB in
		// 2048 MB gives 50*100/2048 ≈ 2.4%.
		f= 100*(size/1024) / (float)total_memory;
		String a = String.format("%.1f",f);
		holder.mPercent.setText(a+"%");
		// The cast applies to f before multiplying, so 2.4% gives progress 10.
		holder.mProgressbar.setProgress((int) f*5);
	
		// Each item slides in once; the flag is cleared so scrolling back does not play the
		// animation again.
		if (Data.get(position).isFistview())
		{
			Animation ani = AnimationUtils.loadAnimation(context,
					R.anim.slide_in_left_list_view);
			row.startAnimation(ani);
			Data.get(position).setFristview(false);
		}
		 return row;
	}

	private int initial_memory;

	/**
	 * Returns MemTotal in MB taken from the first line of /proc/meminfo, or -1 when reading fails.
	 */
	public long getTotalMemory() {  
	    String path = "/proc/meminfo";  
	    long total=-1;       
	    try{  
	        BufferedReader localBufferedReader= new BufferedReader(new FileReader(path),8192);          
	        String totalString = localBufferedReader.readLine();
	        // Split on runs of whitespace
	        String[] a = totalString.split("\\s+");
	        // /proc/meminfo gives values in kB, so dividing by 1024 gives MB, e.g. "MemTotal:
	        // 3906180 kB" gives 3814.
	        initial_memory =  Integer.valueOf(a[1]).intValue() / 1024;
	    
	        localBufferedReader.close();
	        
	        total= (long) initial_memory;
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
