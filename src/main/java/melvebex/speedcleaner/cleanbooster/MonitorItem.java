/*
 * Mutable state for one app row: MonitorActivity fills the package, pid, label, icon, running flag
 * and firstView, and the memory query sets size. MonitorAdaptor reads these fields to draw the row
 * and clears firstView after its first animation.
 */
package melvebex.speedcleaner.cleanbooster;

import android.graphics.drawable.Drawable;

/**
 * One row of the running-apps list; size is the total PSS in KB, and running false means the row is
 * shown as stopped.
 */
public class MonitorItem {


	private Drawable icn;
	private int size;
	boolean running;
	/**
	 * Set true when the item is built; the adapter clears it after running the slide-in once.
	 */
	boolean firstView;
	private String pkg;
	private String apptype;
	double percentage;
	/**
	 * Passed to getProcessMemoryInfo; items rebuilt in onActivityResult never set it, so it stays
	 * 0 there.
	 */
	int pid;
	CharSequence label;
	boolean checked;
	static int bt;
	
	public MonitorItem(Drawable icn, int size, String pkg, boolean running) {
		this.icn=icn;
		this.size=size;
		this.pkg=pkg;
		this.running=running;
	}
	
public MonitorItem() {
		
	}
	public Drawable getIcn() {
		return icn;
	}
	public CharSequence getLabel() {
		return label;
	}
	public double getPercentage() {
		return percentage;
	}
	public int getPid() {
		return pid;
	}
	public String getPkg() {
		return pkg;
	}
	public int getSize() {
		return size;
	}
	public boolean isRunning() {
		return running;
	}
	public boolean isFirstView() {
		return firstView;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public void setAppType(String appType) {
		apptype = appType;
	}
	public String getAppType() {
		return apptype;
	}
	public void setRunning(boolean running) {
		this.running = running;
	}
	public void setIcn(Drawable icn) {
		this.icn = icn;
	}
	public void setLabel(CharSequence label) {
		this.label = label;
	}
	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public void setFirstView(boolean firstView) {
		this.firstView = firstView;
	}



}
