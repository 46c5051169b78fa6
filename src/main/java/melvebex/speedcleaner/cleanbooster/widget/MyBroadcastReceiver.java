/*
 * Handles a set of custom broadcast actions. It opens the RAM, cache and CPU cooling screens,
 * locks the screen through device admin, cycles a stored timeout value and toggles the camera
 * torch. A RAM widget click kills other apps' background processes, then runs ProcessRAM. That
 * task counts the static progressTemp down to zero and back up to a fresh RAM reading; afterwards
 * the widget is redrawn and a toast reports the change. The static running flag, set when the task
 * starts and cleared when it ends, makes widget refreshes and further clicks do nothing meanwhile.
 */
package melvebex.speedcleaner.cleanbooster.widget;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import melvebex.speedcleaner.cleanbooster.CleanCacheActivity;
import melvebex.speedcleaner.cleanbooster.CleanRAMActivity;
import melvebex.speedcleaner.cleanbooster.CoolDownCPUActivity;
import melvebex.speedcleaner.cleanbooster.DiviceAdminActivity;
import melvebex.speedcleaner.cleanbooster.R;
import melvebex.speedcleaner.cleanbooster.util.CPUUtils;
import melvebex.speedcleaner.cleanbooster.util.MySetting;

/**
 * Static fields keep their values across every instance of this receiver in the process, so task
 * state and the open camera carry from one broadcast to the next; instance fields such as
 * remoteViews and mContext belong to one receiver object only.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    /**
     * RAM reading taken just before a click's clean; onPostExecute subtracts it from a later
     * reading to size the toast.
     */
    static int mRAMBefore;

    private static final int ADMIN_INTENT = 15;
    private static final String description = "Some Description About Your Admin";
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName mComponentName;
    RemoteViews remoteViews;

    Context mContext;
    ProgressBar mProgressBarRAM;
    ProgressBar mProgressBarSpin;
    MySetting mMySetting;
    /**
     * Percentage shown on the widget bar: it starts at 64, is replaced by each updateWidget
     * reading, and ProcessRAM leaves it equal to progressMax.
     */
    static int progressTemp = 64;
    Camera.Parameters params;
    /**
     * Target for ProcessRAM's upward count, read once the count has reached zero.
     */
    static int progressMax = 0;
    /**
     * True only between ProcessRAM's onPreExecute and onPostExecute; both widget paths skip their
     * work while it is set.
     */
    static boolean running = false;

    /**
     * Stays open between FLASH_LIGHT broadcasts while the torch is on; null means the torch is off
     * or no camera could be opened.
     */
    private static Camera camera;
    boolean isFlashOn = false;
    @Override
    public void onReceive(Context context, Intent intent) {

        // Stored so the helpers and the inner task use the context of the broadcast that reached
        // this instance.
        mContext = context;
        // Each action is matched by exact string; an action not listed here does nothing.
        if (intent.getAction().equals("COM_BOOTS_RAM"))
            updateWidgetButtonListener(mContext);
        else if (intent.getAction().equals("COM_UPDATE_WIDGET")) {
            updateWidget(mContext);
        } else if (intent.getAction().equals("CLEAN_RAM")) {
            Intent dialogIntent = new Intent(context, CleanRAMActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
        }
        else if(intent.getAction().equals("MEMORY_HIGHT")) {
            // Removes notification 107 before opening the RAM screen, so tapping it does not leave
            // it showing.
            cancelNotification(context, 107);
            Intent dialogIntent = new Intent(context, CleanRAMActivity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
        }
        else if (intent.getAction().equals("CLEAN_JUNK")) {
            Intent dialogIntent = new Intent(context, CleanCacheActivity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
        } else if (intent.getAction().equals("COLL_DOWN")) {
            Intent dialogIntent = new Intent(context, CoolDownCPUActivity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
        } else if (intent.getAction().equals("LOCK")) {
            mDevicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
            mComponentName = new ComponentName(mContext,
                    MyAdminReceiver.class);

            // Locking needs MyAdminReceiver to be an active device admin.
            boolean isAdmin = mDevicePolicyManager.isAdminActive(mComponentName);
            if (isAdmin) {
                mDevicePolicyManager.lockNow();
            } else {
                // Without admin rights, DiviceAdminActivity is opened instead and the screen is
                // not locked.
                Intent dialogIntent = new Intent(context, DiviceAdminActivity.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);

            }
        } else if (intent.getAction().equals("TIME_OUT")) {
            mMySetting = new MySetting(context);
            int timeout = mMySetting.getTimeOut();
            // Each known value advances to the next, and 1800000 wraps back, giving the cycle
            // 15000, 30000, 60000, 120000, 300000, 600000, 1800000, 15000.
            switch (timeout) {
                case 15000:
                    mMySetting.setTimeOut(30000);

                    break;
                case 30000:
                    mMySetting.setTimeOut(60000);

                    break;
                case 60000:
                    mMySetting.setTimeOut(120000);

                    break;
                case 120000:
                    mMySetting.setTimeOut(300000);

                    break;
                case 300000:
                    mMySetting.setTimeOut(600000);

                    break;
                case 600000:
                    mMySetting.setTimeOut(1800000);

                    break;
                 case 1800000:
                     mMySetting.setTimeOut(15000);

                    break;
                // Any other stored value restarts the cycle at 15000.
                default:
                    mMySetting.setTimeOut(15000);

                    break;
            }
            // Mode 1 asks the NOTIFICATION_UPDATE handler to refresh after the change.
            Intent intentUpdate = new Intent();
            intentUpdate.setAction("NOTIFICATION_UPDATE");
            intentUpdate.putExtra("NOTIFICATION_UPDATE_MODE", 1);
            context.sendBroadcast(intentUpdate);

        } else if (intent.getAction().equals("FLASH_LIGHT")) {
            // The camera is opened only when none is held; if opening throws, camera stays null
            // and the branch below is skipped.
            if (camera == null) {
                try {
                    camera = Camera.open();
                    params = camera.getParameters();
                } catch (RuntimeException e) {
                }
            }
            if (camera != null) {
                // Parameters are read again so the flash-mode check sees the camera's current
                // state.
                params = camera.getParameters();
                // A camera without a flash has no flash mode: it is released and nothing happens.
                if (params.getFlashMode() == null) {
                    camera.release();
                    camera = null;
                } else if (!params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(params);
                    camera.startPreview();

                    Intent intentUpdate = new Intent();
                    intentUpdate.setAction("NOTIFICATION_UPDATE");
                    intentUpdate.putExtra("NOTIFICATION_UPDATE_MODE", 1);
                    // FLASH_MODE 1 tells the notification handler the torch is now on.
                    intentUpdate.putExtra("FLASH_MODE", 1);

                    context.sendBroadcast(intentUpdate);
                } else {
                    // Torch on: switch it off, stop the preview and release the camera so it can
                    // be opened again, with FLASH_MODE 0 sent.
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    params = null;
                    Intent intentUpdate = new Intent();
                    intentUpdate.setAction("NOTIFICATION_UPDATE");
                    intentUpdate.putExtra("NOTIFICATION_UPDATE_MODE", 1);
                    intentUpdate.putExtra("FLASH_MODE", 0);
                    context.sendBroadcast(intentUpdate);
                }
            }
        }
    }

    /**
     * Removes the notification with this id that the app posted.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

    /**
     * Refreshes the widget's RAM percentage and click handler, but not while ProcessRAM is
     * running, so it cannot overwrite the animation's value.
     */
    private void updateWidget(Context context) {

        /*
         * Ham nay dung de lay va setText RAM
         */
        if (!running) {
            // The RemoteViews is built once per receiver instance and reused by later updates and
            // by ProcessRAM.
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_ram_boots);
            }
            int ramInfo = CPUUtils.readRAMInfo(mContext);
            // Storing the reading makes the next click's animation count down from the value on
            // screen; for example, 72 fills 72 of 100 and shows "72%".
            progressTemp = ramInfo;
            remoteViews.setProgressBar(R.id.progressBar1, 100, ramInfo, false);
            remoteViews.setTextViewText(R.id.tv, ramInfo + "%");


            /*
             * Dong dong code nay de widget co the nhan su kien Click
             */
            remoteViews.setOnClickPendingIntent(R.id.btnlayout_widget, MyWidgetProvider.buildButtonPendingIntent(context));

            /*
            * push widget update to surface with new values
            */
            MyWidgetProvider.pushWidgetUpdate(context, remoteViews);
        }
    }

    /**
     * Handles a widget click: shows the spinner, cleans RAM, starts ProcessRAM and pushes the
     * spinner state, unless a run is already in progress.
     */
    private void updateWidgetButtonListener(Context context) {
        /*
         * Ham nay khi Click vao Widget de thuc hien clean RAM
         */
        if (!running) {
            if (remoteViews == null) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_ram_boots);
            }
            // The spinner stays visible until onPostExecute hides it.
            remoteViews.setViewVisibility(R.id.progressBar2, View.VISIBLE);
            // Read before cleanRam so the toast can show how much the clean changed.
            mRAMBefore = CPUUtils.readRAMCurrent(mContext);
            // Runs synchronously on the calling thread, so all kill requests are sent before the
            // animation starts.
            cleanRam();
            // The thread-pool executor runs the task in parallel with other AsyncTasks rather than
            // queuing it behind them.
            new ProcessRAM().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            /*
             * Dong dong code nay de widget co the nhan su kien Click
             */
            remoteViews.setOnClickPendingIntent(R.id.btnlayout_widget, MyWidgetProvider.buildButtonPendingIntent(context));
            /*
            * push widget update to surface with new values
            */
            MyWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
        }
    }


    /**
     * Asks the system to kill the background processes of every other app it can find; any
     * exception ends the pass with no report.
     */
    public void cleanRam() {
        try {
            // Above LOLLIPOP, running services are grouped by package and one process per package
            // is killed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Hashtable<String, List<ActivityManager.RunningServiceInfo>> hashtable = new Hashtable<>();
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> lstRSI = am.getRunningServices(Integer.MAX_VALUE); //Lists the services currently running
                for (ActivityManager.RunningServiceInfo rsi : lstRSI) {
                    String pkgName = rsi.service.getPackageName(); //Gets the package name of the service process

                    // The first service of a package creates its list, and later ones join it; for
                    // example, three services of one package become one list and lead to one kill
                    // call.
                    if (hashtable.get(pkgName) == null) {
                        List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
                        list.add(rsi);
                        hashtable.put(pkgName, list);
                    } else {
                        hashtable.get(pkgName).add(rsi);
                    }
                }

                for (String key : hashtable.keySet()) {
                    List<ActivityManager.RunningServiceInfo> value = hashtable.get(key);
                    // Text after ':' in a process name is dropped to get the base name; for
                    // example, "pkg:remote" becomes "pkg". The app's own name is skipped.
                    if (!value.get(0).process.split(":")[0].equalsIgnoreCase("melvebex.speedcleaner.cleanbooster")) {
                        am.killBackgroundProcesses(value.get(0).process.split(":")[0]);
                    }
                }
                hashtable.clear();
            } else {
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // On LOLLIPOP and earlier, each running app process is killed by name, except this
                // app's.
                List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> processIterator
                        = procList.iterator();
                while (processIterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo process = processIterator.next();
                    if (!process.processName.equalsIgnoreCase("melvebex.speedcleaner.cleanbooster")) {
                        am.killBackgroundProcesses(process.processName);
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Animates progressTemp from its current value down to zero and back up to a fresh RAM
     * reading, then updates the widget, toast and notification on the main thread.
     */
    public class ProcessRAM extends AsyncTask<Void, Void, Void> {

        String msg;
        Runnable runnable;
        public void textviewLoader(String txtToLoad){
            msg=txtToLoad;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the task starts, so a second click finds it set.
            running = true;

        }

        //This runs in the background
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // count the progress down to zero
                while (progressTemp > 0) {
                    progressTemp--;
                    try {
                        Thread.sleep(7);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


                // The fresh reading is taken after the clean, so the final bar shows usage after
                // killing.
                progressMax = CPUUtils.readRAMInfo(mContext);

                // count the progress back up to the current RAM usage
                while (progressTemp < progressMax) {
                    // For example, a reading of 40 takes 40 steps, about 280 ms.
                    progressTemp++;
                    try {
                        Thread.sleep(7);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {

            }
            return null;
        }

        //        This runs in Main thread UI
        @Override
        protected void onProgressUpdate(Void... values) {

        }

        //        This runs in main thread
        @Override
        protected void onPostExecute(Void paramVoid) {

            super.onPostExecute(paramVoid);
            // Cleared first so later widget refreshes and clicks work again.
            running = false;
            // The difference of two readings, for example 1200 before and 1350 after, gives 150;
            // below 1 the plain phone_boosted message is shown instead.
            int boost = CPUUtils.readRAMCurrent(mContext) - mRAMBefore;
            if (boost < 1) {
                Toast.makeText(mContext, mContext.getString(R.string.phone_boosted), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.boosted) + " " + (CPUUtils.readRAMCurrent(mContext) - mRAMBefore) + mContext.getString(R.string.mb), Toast.LENGTH_LONG).show();
            }

            // The spinner is hidden, and the bar and text show progressTemp, now equal to
            // progressMax.
            remoteViews.setViewVisibility(R.id.progressBar2, View.INVISIBLE);
            remoteViews.setProgressBar(R.id.progressBar1, 100, progressTemp, false);
            remoteViews.setTextViewText(R.id.tv, progressTemp + "%");
            MyWidgetProvider.pushWidgetUpdate(mContext.getApplicationContext(), remoteViews);

            // Lets the notification refresh to the new RAM state.
            Intent intentUpdate = new Intent();
            intentUpdate.setAction("NOTIFICATION_UPDATE");
            intentUpdate.putExtra("NOTIFICATION_UPDATE_MODE", 1);
            mContext.sendBroadcast(intentUpdate);

        }
    }

}
