package melvebex.speedcleaner.cleanbooster;

import android.graphics.drawable.Drawable;

/**
 * One row of the running-apps list; size is the total PSS in KB, and btn false means the row is
 * shown as stopped.
 */
public class MonitorItem {


	private Drawable icn;
	private int size;
	boolean btn;
	/**
	 * True until the adapter first shows the row, which then plays its entry animation and clears
	 * the flag.
	 */
	boolean fristview;
	private String pkg;
	private String apptype;
	double percentage;
	int pid;
	CharSequence Lablerunningapp;
	boolean checked;
	static int bt;
	
	/**
	 * Sets only icon, size, package and stop state; pid, label and the other fields keep their
	 * defaults.
	 */
	public MonitorItem(Drawable icn2, int size2, String pkg2, boolean btn2) {
		icn=icn2;
		size=size2;
		pkg=pkg2;
		btn=btn2;
	}
	
public MonitorItem() {
		
	}
	public Drawable getIcn() {
		return icn;
	}
	public CharSequence getLablerunningapp() {
		return Lablerunningapp;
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
	public boolean isBtn() {
		return btn;
	}
	public boolean isFistview() {
		return fristview;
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
	public void setBtn(boolean btn) {
		this.btn = btn;
	}
	public void setIcn(Drawable icn) {
		this.icn = icn;
	}
	public void setLablerunningapp(CharSequence lablerunningapp) {
		Lablerunningapp = lablerunningapp;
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
	public void setFristview(boolean fristview) {
		this.fristview = fristview;
	}



}
