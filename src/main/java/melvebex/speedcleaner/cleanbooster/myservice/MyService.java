/*
 * Runs as a started, unbindable service that keeps a foreground toolbar notification showing RAM
 * use, CPU temperature and screen timeout with action buttons, and watches the device through one
 * shared BroadcastReceiver. onCreate registers that receiver for battery changes, screen-off and a
 * custom NOTIFICATION_UPDATE action. Each battery change broadcasts COM_UPDATE_WIDGET, rebuilds
 * the toolbar when it is enabled, and tracks sustained high RAM in the static ramcount to post a
 * one-off memory warning. Screen-off can launch ProcessKill on a thread pool to kill other
 * packages' background processes. String settings read from SaveModeDataBase decide which of these
 * paths run, and onDestroy starts the service again.
 */
package melvebex.speedcleaner.cleanbooster.myservice;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import melvebex.speedcleaner.cleanbooster.ActivityMelveBex;
import melvebex.speedcleaner.cleanbooster.CleanRAMActivity;
import melvebex.speedcleaner.cleanbooster.R;
import melvebex.speedcleaner.cleanbooster.util.CPUUtils;
import melvebex.speedcleaner.cleanbooster.util.MySetting;
import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;
import melvebex.speedcleaner.cleanbooster.widget.MyBroadcastReceiver;

public class MyService extends Service {

    int time;
    SaveModeDataBase mSaveModeDataBase;
    String mStr;
    int idTemp;
    int idBatery;
    MySetting mMySetting;
    /**
     * 1 shows the flashlight-on icon in the toolbar and any other value shows the off icon; it is
     * set from the FLASH_MODE extra of a NOTIFICATION_UPDATE broadcast and lives only as long as
     * this service instance.
     */
    int isFlashLightOn=0;

    /**
     * Returning null means clients cannot bind, so the service only runs while started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        mSaveModeDataBase=new SaveModeDataBase(getApplicationContext());
        mMySetting=new MySetting(getApplicationContext());
        // The same receiver object is registered under three filters, and the single
        // unregisterReceiver call in onDestroy removes all of them. ACTION_BATTERY_CHANGED is
        // sticky, so this registration delivers the current battery intent at once, which builds
        // the toolbar right after creation. ACTION_SCREEN_OFF is only delivered to receivers
        // registered at runtime like this.
        registerReceiver(this.batteryInfoReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(this.batteryInfoReceiver,
                new IntentFilter(Intent.ACTION_SCREEN_OFF));
        IntentFilter intentFilter=new IntentFilter();
        // Custom action sent elsewhere in the app to switch the flashlight icon or to remove the
        // toolbar; the mode extra is handled in the receiver.
        intentFilter.addAction("NOTIFICATION_UPDATE");
        registerReceiver(this.batteryInfoReceiver,
                intentFilter);
        super.onCreate();
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }
    /**
     * Rebuilds the whole toolbar RemoteViews from fresh readings on every call and posts it under
     * id 108. It runs on each battery change and on NOTIFICATION_UPDATE mode 1, but only while
     * SHOW_NOTIFI_TOOLBAR is "true".
     */
    private void startNotification(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_status_bar).setOngoing(true);

        RemoteViews notificationView = new RemoteViews(getPackageName(),R.layout.notification_custom_layout);

        Intent notificationIntent = new Intent(this,ActivityMelveBex.class);

        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this,0,
                notificationIntent,0);
        mBuilder.setContent(notificationView);
        mBuilder.setContentIntent(pendingNotificationIntent);

        // All button broadcasts use request code 0 but carry different actions, and PendingIntent
        // matching compares actions, so each button gets its own PendingIntent and
        // MyBroadcastReceiver tells them apart by action.
        Intent switchIntentBoost = new Intent(this, MyBroadcastReceiver.class);
        switchIntentBoost.setAction("CLEAN_RAM");
        PendingIntent pendingSwitchIntentBoost = PendingIntent.getBroadcast(this,0, switchIntentBoost,0);
        notificationView.setOnClickPendingIntent(R.id.btn_ram, pendingSwitchIntentBoost);
        int ramPercent=CPUUtils.readRAMInfo(getApplicationContext());


        notificationView.setTextViewText(R.id.tv_ram, ramPercent+"%");
        // Values below 79 show blue and 79 or more show red, e.g. 78% is blue and 79% is red.
        if (ramPercent<79){
            notificationView.setTextColor(R.id.tv_ram, getApplicationContext().getResources().getColor(R.color.color_blue_1));

        }else{
            notificationView.setTextColor(R.id.tv_ram,getApplicationContext().getResources().getColor(R.color.color_red));
        }
        notificationView.setProgressBar(R.id.progressBar1, 100, ramPercent, false);

        Intent switchIntentClean = new Intent(this, MyBroadcastReceiver.class);
        switchIntentClean.setAction("CLEAN_JUNK");
        PendingIntent pendingSwitchIntentClean = PendingIntent.getBroadcast(this,0, switchIntentClean,0);
        notificationView.setOnClickPendingIntent(R.id.btn_clean, pendingSwitchIntentClean);

        CPUUtils.hasTemp();
        // temperature in celsius
        double temp=CPUUtils.getTemp()/10.0;
        // TEMP_UNIT must hold an integer string; 1 shows whole Celsius and any other number shows
        // Fahrenheit, both truncated by the int cast. For a raw reading of 452, temp is 45.2,
        // shown as 45°C, or as (45.2*1.8)+32 = 113.36, shown as 113°F.
        if (Integer.parseInt(mSaveModeDataBase.getStaticValue("TEMP_UNIT")) == 1) {
            // now it's celcius
            notificationView.setTextViewText(R.id.tv_cpu, (int) temp + "\u00B0C");
        } else {
            // now it's farenheit
            notificationView.setTextViewText(R.id.tv_cpu, (int) ((temp*1.8)+32) + "\u00B0F");
        }
        // The colour is chosen from the Celsius value whatever unit is shown, so 113°F (45.2°C) is
        // still blue and only 50°C or more turns red.
        if (temp < 50) {
            notificationView.setTextColor(R.id.tv_cpu, getApplicationContext().getResources().getColor(R.color.color_blue_1));

        } else {
            notificationView.setTextColor(R.id.tv_cpu, getApplicationContext().getResources().getColor(R.color.color_red));
        }

        Intent switchIntentCPU = new Intent(this, MyBroadcastReceiver.class);
        switchIntentCPU.setAction("COLL_DOWN");
        PendingIntent pendingSwitchIntentCPU = PendingIntent.getBroadcast(this, 0, switchIntentCPU, 0);
        notificationView.setOnClickPendingIntent(R.id.btn_cpu, pendingSwitchIntentCPU);


        // timeout in milliseconds
        switch (mMySetting.getTimeOut()){
            // Cases match the value in milliseconds; any value outside these seven, such as 45000,
            // falls to the default and shows the 15 second label.
            case 15000:
                notificationView.setTextViewText(R.id.tv_time_out,getApplicationContext().getString(R.string.timeout_15s));
                break;
            case 30000:
                notificationView.setTextViewText(R.id.tv_time_out,getApplicationContext().getString(R.string.timeout_30s));
                break;
            case 60000:
                notificationView.setTextViewText(R.id.tv_time_out,getApplicationContext().getString(R.string.timeout_1m));
                break;
            case 120000:
                notificationView.setTextViewText(R.id.tv_time_out,getApplicationContext().getString(R.string.timeout_2m));
                break;
            case 300000:
                notificationView.setTextViewText(R.id.tv_time_out,getApplicationContext().getString(R.string.timeout_5m));
                break;
            case 600000:
                notificationView.setTextViewText(R.id.tv_time_out,getApplicationContext().getString(R.string.timeout_10m));
                break;
            case 1800000:
                notificationView.setTextViewText(R.id.tv_time_out,getApplicationContext().getString(R.string.timeout_30m));
                break;
            default:
                notificationView.setTextViewText(R.id.tv_time_out,getApplicationContext().getString(R.string.timeout_15s));
                break;


        }

        Intent switchIntentTimeout = new Intent(this, MyBroadcastReceiver.class);
        switchIntentTimeout.setAction("TIME_OUT");
        PendingIntent pendingSwitchIntentTimeout = PendingIntent.getBroadcast(this,0, switchIntentTimeout,0);
        notificationView.setOnClickPendingIntent(R.id.btn_time_out, pendingSwitchIntentTimeout);


        if (isFlashLightOn==1){
            notificationView.setImageViewResource(R.id.img_flash_light,R.drawable.flash_light_on);
        }else {
            notificationView.setImageViewResource(R.id.img_flash_light,R.drawable.flash_light_off);
        }

        Intent switchIntentFlash = new Intent(this, MyBroadcastReceiver.class);
        switchIntentFlash.setAction("FLASH_LIGHT");
        PendingIntent pendingSwitchIntentFlash = PendingIntent.getBroadcast(this,0, switchIntentFlash,0);
        notificationView.setOnClickPendingIntent(R.id.btn_flash_light, pendingSwitchIntentFlash);

        Intent switchIntentLock = new Intent(this, MyBroadcastReceiver.class);
        switchIntentLock.setAction("LOCK");
        PendingIntent pendingSwitchIntentLock = PendingIntent.getBroadcast(this,0, switchIntentLock,0);
        notificationView.setOnClickPendingIntent(R.id.btn_lock, pendingSwitchIntentLock);

        // startForeground posts the notification and marks the service foreground under id 108;
        // the notify with the same id then replaces it with a fresh build instead of adding a
        // second entry.
        startForeground(108,mBuilder.build());

        notificationManager.notify(108, mBuilder.build());


    }
    /**
     * Removes the notification with the given id without changing the service's foreground state.
     */
    public void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }
    /**
     * Leaves the foreground state and removes its notification, then cancels the id too;
     * NOTIFICATION_UPDATE mode 2 calls it with 108, the toolbar id.
     */
    public void cancelNotificationFG(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        stopForeground(true);
        nMgr.cancel(notifyId);
    }

    /**
     * Posts an auto-cancelling notification under the given id using the normal custom layout
     * filled with the given icons and texts. pendingIntentID picks the tap and button targets, and
     * only 4 is handled: tapping opens CleanRAMActivity, and the button row is hidden although its
     * broadcast is still attached.
     */
    private void createNotification(int id, int statusIconId, int iconId, String strTitle, String strContent, String strButton, int pendingIntentID) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        NotificationCompat.Builder mBuilder;

        mBuilder = new NotificationCompat.Builder(this).setSmallIcon(statusIconId).setAutoCancel(true);

        RemoteViews notificationView = new RemoteViews(getPackageName(),R.layout.notification_custom_normal);
        Intent notificationIntent = null;
        Intent switchIntent = null;
        switch (pendingIntentID){


            // memory usage high
            case 4:
                notificationIntent = new Intent(this, CleanRAMActivity.class);
                switchIntent = new Intent(this, MyBroadcastReceiver.class);
                switchIntent.setAction("MEMORY_HIGHT");
                notificationView.setViewVisibility(R.id.ll_btn, View.GONE);
                break;

            default:
                break;
        }

        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this,0,
                notificationIntent,0);
        mBuilder.setContent(notificationView);
        mBuilder.setContentIntent(pendingNotificationIntent);


        PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(this,0, switchIntent,0);

        notificationView.setOnClickPendingIntent(R.id.ll_btn, pendingSwitchIntent);

        notificationView.setImageViewResource(R.id.notifiation_icon, iconId);
        notificationView.setTextViewText(R.id.tv_title, strTitle);
        notificationView.setTextViewText(R.id.tv_time_left, strContent);
        notificationView.setTextViewText(R.id.tv_button, strButton);
        notificationManager.notify(id, mBuilder.build());


    }
    /**
     * Sends an implicit broadcast with action COM_UPDATE_WIDGET on each battery change, reaching
     * any receiver registered for that action.
     */
    public void buildPendingIntent(Context context){
        Intent intent = new Intent();
        intent.setAction("COM_UPDATE_WIDGET");
        sendBroadcast(intent);
    }
    /**
     * Dispatches on the intent action for all three registrations; a null context or intent, or a
     * missing application context, ends the call before any work.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            if(ctxt==null || intent==null)
                return;
            if(getApplicationContext()==null)
                return;
            if(intent.getAction().equals( Intent.ACTION_BATTERY_CHANGED)){
                buildPendingIntent(ctxt);
                if(mSaveModeDataBase.getStaticValue("SHOW_NOTIFI_TOOLBAR").equals("true")){
                    startNotification();
                }

                // With RAM at 85% and IS_SHOW_NOTIFI_RAM_HIGHT "false", each battery broadcast
                // adds 1 to ramcount. The tenth sets the flag to "true", posts notification 107
                // and resets the count, so no new warning comes until RAM falls below 80 and the
                // else branch sets the flag back to "false".
                if (CPUUtils.readRAMInfo(ctxt)>79
                        && mSaveModeDataBase.getStaticValue("IS_SHOW_NOTIFI_RAM_HIGHT").equals("false")){
                    ramcount++;
                    if (ramcount==10) {
                        mSaveModeDataBase.updateStaticValue("IS_SHOW_NOTIFI_RAM_HIGHT", "true");
                        createNotification(107, R.drawable.icon_ram_hight_status,
                                R.drawable.icon_ram_hight, getString(R.string.memore_usage_hight),
                                getString(R.string.memore_usage_hight_content),
                                getString(R.string.boost), 4);
                        ramcount = 0;
                    }

                }else {
                    // RAM is read a second time here, so the two checks may see different values.
                    // This branch is also reached when RAM is above 79 but the flag is already
                    // "true"; the test then fails and nothing changes. Each reading under 80
                    // lowers the count by 1, never below 0.
                    if (CPUUtils.readRAMInfo(ctxt)<80){
                        ramcount--;
                        if (ramcount<0)ramcount=0;
                         mSaveModeDataBase.updateStaticValue("IS_SHOW_NOTIFI_RAM_HIGHT", "false");
                    }
                }

            }else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                // ProcessKill runs on the shared thread pool so the process queries and kills stay
                // off the main thread; when SKILL_WHEN_TURN_OFF is not "true", screen-off does
                // nothing.
                if(mSaveModeDataBase.getStaticValue("SKILL_WHEN_TURN_OFF").equals("true")){
                    new ProcessKill().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else if(intent.getAction().equals("NOTIFICATION_UPDATE")){
                // Mode 1 updates the flashlight state when FLASH_MODE is given (else keeps it) and
                // rebuilds the toolbar if it is enabled.
                // Mode 2 drops the foreground state and removes the toolbar notification. Other
                // values, including a missing extra, do nothing.
                int mode = intent.getIntExtra("NOTIFICATION_UPDATE_MODE",0);
                switch(mode){
                    case 1:
                        isFlashLightOn=intent.getIntExtra("FLASH_MODE", isFlashLightOn);
                        if(mSaveModeDataBase.getStaticValue("SHOW_NOTIFI_TOOLBAR").equals("true")){
                            startNotification();
                        }
                        break;
                    case 2:
                        cancelNotificationFG(ctxt, 108);
                        break;
                }
            }
        }

    };

    /**
     * Static, so the high-RAM count is shared by every instance and carries over when the service
     * is recreated within the same process.
     */
    static int ramcount = 0;
    static int cpucount = 0;
    /**
     * Kills the background processes of other packages once per execution and returns no result.
     * Any exception is caught and dropped, so a failing query ends the run without a message.
     */
    public class ProcessKill extends  AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Above LOLLIPOP, processes are found through running services grouped by package;
                // otherwise the running app process list is used.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                    Hashtable<String,List<ActivityManager.RunningServiceInfo>> sortServiceInfo=new Hashtable<String,List<ActivityManager.RunningServiceInfo>>();

                    ActivityManager am= (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    //get running service
                    List<ActivityManager.RunningServiceInfo> services=am.getRunningServices(Integer.MAX_VALUE);
                    //group by package
                    for(ActivityManager.RunningServiceInfo rsi : services){
                        // Grouping in the Hashtable keyed by package name means each package is
                        // handled once, however many services it runs.
                        String packageName=rsi.service.getPackageName();
                        if(sortServiceInfo.get(packageName)==null){
                            List<ActivityManager.RunningServiceInfo> serviceList=new ArrayList<ActivityManager.RunningServiceInfo>();
                            serviceList.add(rsi);
                            sortServiceInfo.put(packageName,serviceList);
                        }else{
                            sortServiceInfo.get(packageName).add(rsi);
                        }
                    }

                    //kill every package except this app
                    Iterator<String> iterator=sortServiceInfo.keySet().iterator();
                    while(iterator.hasNext()){
                        String key=iterator.next();
                        List<ActivityManager.RunningServiceInfo> value=sortServiceInfo.get(key);
                        // Only the first service of each package is used. Its process name is cut
                        // at the first ':' so a sub-process such as pkg:remote resolves to pkg,
                        // and the app's own package is skipped by a case-insensitive match.
                        if (!value.get(0).process.split(":")[0].equalsIgnoreCase("melvebex.speedcleaner.cleanbooster")){
                            am.killBackgroundProcesses(value.get(0).process.split(":")[0]);
                        }
                    }
                    sortServiceInfo.clear();
                    return null;
                }
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Process names are passed as they are, so on this path a name containing ':'
                    // is not cut, and only a process named exactly like the app's package is
                    // skipped.
                    if (!process.processName.equalsIgnoreCase("melvebex.speedcleaner.cleanbooster")){
                        am.killBackgroundProcesses(process.processName);
                    }
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void paramVoid) {
            super.onPostExecute(paramVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Scans all running tasks and returns true on the first whose base activity package equals
     * pkg, ignoring case; it returns false when none does, including when the task list is empty.
     */
    public boolean isAppRunning(String pkg) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo info:task) {
            if(pkg.equalsIgnoreCase(info.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void showToast(String text){
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        // Unregistering first drops all three registrations; startService then creates a new
        // instance whose onCreate registers the receiver again.
        unregisterReceiver(this.batteryInfoReceiver);
        // restart the service when it is destroyed
        startService(new Intent(this,MyService.class));
        super.onDestroy();
    }

}
