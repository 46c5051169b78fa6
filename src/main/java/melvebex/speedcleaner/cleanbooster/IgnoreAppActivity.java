/*
 * Shows two lists of installed apps, those on the ignore list and the rest, and moves an app
 * between them when it is tapped. onCreate reads the saved ignored package names from
 * SaveModeDataBase. LongOperation then scans the installed packages off the UI thread and splits
 * them into mIgnoreAppList and mAppList, and its onPostExecute attaches one IgnoreAppAddapter to
 * each list. A tap moves the item to the other list and inserts or deletes its package in the
 * database at once. The floating button switches to the add view showing mAppList, and back
 * returns to the ignore view before it finishes the activity.
 */
package melvebex.speedcleaner.cleanbooster;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melvebex.speedcleaner.cleanbooster.fab.FloatingActionButton;
import melvebex.speedcleaner.cleanbooster.util.ProgressWheel;
import melvebex.speedcleaner.cleanbooster.util.SaveModeDataBase;

public class IgnoreAppActivity extends Activity {
    ListView ignoreAppList;
    private FloatingActionButton fabAdd;
    LinearLayout btnBack;
    ProgressWheel progress_load;
    /**
     * Both lists are sorted in place and keep their identity, because each adapter holds the same
     * object; assigning a different list here would detach it from its adapter.
     */
    public ArrayList<MonitorItem> mIgnoreAppList = new ArrayList<MonitorItem>();
    public ArrayList<MonitorItem> mAppList = new ArrayList<MonitorItem>();
    public IgnoreAppAddapter mIgnoreAppAddapter, mAppAddapter;
    FrameLayout flActionBar;
    /**
     * Ignored package names as stored; the background scan compares them case-insensitively with
     * installed package names.
     */
    public ArrayList<String> mListPkg = new ArrayList<String>();
    SaveModeDataBase mSaveModeDataBase;
    ListView appList;
    TextView tvNoItem;
    TextView tvAppcount, tvTitle;
    /**
     * True while the add view (mAppList) is showing, so onBackPressed returns to the ignore view
     * instead of finishing.
     */
    boolean addIgnore = false;
    /**
     * The firstVisibleItem index from the previous scroll callback, compared with the new one to
     * tell the scroll direction.
     */
    private int mPreviousVisibleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ignore_app_activity);
        // On Lollipop and later the window colours the status bar itself; older versions colour a
        // placeholder view through setStatusBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ActivityMelveBex.themecolor2);
        } else {
            View v = findViewById(R.id.statusBarBackground);
            setStatusBarColor(v, ActivityMelveBex.themecolor2);
        }

        initView();
        setTheme();
        mSaveModeDataBase = new SaveModeDataBase(getApplicationContext());
        // Must be loaded before LongOperation starts, because the background pass reads mListPkg to
        // decide which list each package joins.
        mListPkg = mSaveModeDataBase.getIgnoreApp();
        new LongOperation().execute();
        // The wheel spins until onPostExecute stops and hides it.
        progress_load.resetCount();
        progress_load.spin();
        ignoreAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every read by position happens before remove(position), since removal shifts
                // later items down one index. mAppList's adapter is not notified here; the fab
                // handler refreshes it when that list is shown.
                mIgnoreAppList.get(position).setChecked(false);
                mAppList.add(mIgnoreAppList.get(position));
                mSaveModeDataBase.deleteIgnoreApp(mIgnoreAppList.get(position).getPkg());
                mIgnoreAppList.remove(position);
                // The counter shows the size of the list on screen, here the ignore list.
                tvAppcount.setText("" + mIgnoreAppList.size());
                mAppList = sort(mAppList);
                mIgnoreAppAddapter.notifyDataSetChanged();
                // Only the empty case is handled here; the fab and back handlers reset the no-item
                // text when the view changes.
                if (mIgnoreAppList.size() == 0) {
                    tvNoItem.setVisibility(View.VISIBLE);
                }
            }
        });
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the handler above: the item becomes checked, joins the ignore list and
                // is saved to the database, and mIgnoreAppAddapter is refreshed in onBackPressed
                // when the ignore view returns.
                mAppList.get(position).setChecked(true);
                mIgnoreAppList.add(mAppList.get(position));
                mSaveModeDataBase.insertIgnoreApp(mAppList.get(position).getPkg());
                mAppList.remove(position);
                tvAppcount.setText("" + mAppList.size());
                mIgnoreAppList = sort(mIgnoreAppList);
                mAppAddapter.notifyDataSetChanged();
                tvNoItem.setVisibility(View.INVISIBLE);
            }
        });
        ignoreAppList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only a change in the first visible index counts, so scrolling within the same
                // top row leaves the button as it is.
                if (firstVisibleItem > mPreviousVisibleItem) {
                    // Scrolling downwards
                    fabAdd.hide(true);
                } else if (firstVisibleItem < mPreviousVisibleItem) {
                    // Scrolling upwards
                    fabAdd.show(true);
                }
                mPreviousVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * Looks up the views this activity uses and routes both the back and fab clicks to
     * mClickListener.
     */
    public void initView() {
        btnBack = (LinearLayout) findViewById(R.id.icon_back);
        btnBack.setOnClickListener(mClickListener);
        fabAdd = (FloatingActionButton) findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(mClickListener);
        progress_load = (ProgressWheel) findViewById(R.id.progress_bar);
        ignoreAppList = (ListView) findViewById(R.id.list_view);
        appList = (ListView) findViewById(R.id.list_view_app);
        tvNoItem = (TextView) findViewById(R.id.tv_no_item);
        tvAppcount = (TextView) findViewById(R.id.app_count);
        tvTitle = (TextView) findViewById(R.id.title_name);
    }

    /**
     * Applies theme colours from ActivityMelveBex fields; it must follow initView, because
     * progress_load and fabAdd have to be set by then.
     */
    private void setTheme() {
        flActionBar = (FrameLayout) findViewById(R.id.frameview);
        flActionBar.setBackgroundColor(ActivityMelveBex.themecolor1);
        progress_load.setBarColor(ActivityMelveBex.themecolor3);
        fabAdd.setColorNormal(ActivityMelveBex.themecolor3);
        fabAdd.setColorPressed(ActivityMelveBex.themecolor4);
        fabAdd.setColorRipple(ActivityMelveBex.themecolor5);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_back:
                    onBackPressed();
                    break;
                // Enters the add view: the counter and adapter switch to mAppList, and the ignore
                // list is hidden only when mAppList has items; with mAppList empty, the no-item
                // text is shown instead.
                case R.id.fab_add:
                    addIgnore = true;
                    tvAppcount.setText("" + mAppList.size());
                    mAppAddapter.notifyDataSetChanged();
                    tvTitle.setText(R.string.add_app_ignore);
                    tvNoItem.setVisibility(View.GONE);
                    if (mAppList.size() > 0) {
                        ignoreAppList.setVisibility(View.GONE);
                        appList.setVisibility(View.VISIBLE);
                    } else {
                        tvNoItem.setVisibility(View.VISIBLE);
                    }
                    fabAdd.hide(true);
                    break;
            }
        }
    };


    /**
     * Sizes the statusBarBackground view to the system status bar height and colours it, after
     * making the window's status bar translucent; below KitKat it does nothing.
     */
    public void setStatusBarColor(View statusBar, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //status bar height
            int statusBarHeight = getStatusBarHeight();

            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Reads the platform dimen status_bar_height by name and returns 0 when the identifier lookup
     * yields 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Runs the package scan on a background thread; the adapters are built only in onPostExecute,
     * so the lists it fills are not yet attached to any ListView while it writes them.
     */
    class LongOperation extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                // Packages with no versionName are left out of both lists.
                if (p.versionName == null)
                    continue;
                MonitorItem newMonitorItem = new MonitorItem();
                newMonitorItem.setLabel(p.applicationInfo.loadLabel(getPackageManager()).toString());
                newMonitorItem.setPkg(p.packageName);
                // The app type string drives the sort order: items labelled user_app are moved
                // ahead of system apps.
                if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    newMonitorItem.setAppType(getString(R.string.user_app));
                } else {
                    newMonitorItem.setAppType(getString(R.string.system_app));
                }

                newMonitorItem.setIcn(p.applicationInfo.loadIcon(getPackageManager()));
                // firstView makes the adapter play the entry animation once for this row.
                newMonitorItem.setFirstView(true);

                // The inner loop adds the item to the ignore list on the first case-insensitive
                // match; if nothing matches, the check at the last index adds it to mAppList
                // instead. Example: with names [a, b] and package b, j=0 misses and is not the
                // last index, then j=1 matches and breaks.
                if (mListPkg.size() != 0) {
                    for (int j = 0; j < mListPkg.size(); j++) {
                        if (p.packageName.equalsIgnoreCase(mListPkg.get(j))) {
                            newMonitorItem.setChecked(true);
                            mIgnoreAppList.add(newMonitorItem);
                            break;
                        }

                        if (j == mListPkg.size() - 1) {
                            newMonitorItem.setChecked(false);
                            mAppList.add(newMonitorItem);
                        }
                    }
                } else {
                    // With no saved names every app goes to mAppList, and setChecked is not
                    // called.
                    mAppList.add(newMonitorItem);
                }
            }


            mIgnoreAppList = sort(mIgnoreAppList);
            mAppList = sort(mAppList);

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progress_load.stopSpinning();
            progress_load.setVisibility(View.GONE);
            mIgnoreAppAddapter = new IgnoreAppAddapter(IgnoreAppActivity.this, R.layout.item_ignore_app, mIgnoreAppList);
            ignoreAppList.setAdapter(mIgnoreAppAddapter);
            mAppAddapter = new IgnoreAppAddapter(IgnoreAppActivity.this, R.layout.item_ignore_app, mAppList);
            appList.setAdapter(mAppAddapter);
            tvAppcount.setText("" + mIgnoreAppList.size());
            if (mIgnoreAppList.size() > 0) {
                ignoreAppList.setVisibility(View.VISIBLE);
            } else {
                tvNoItem.setVisibility(View.VISIBLE);
            }
            fabAdd.show(true);
        }
    }

    /**
     * Moves each user app to the front in place and returns the same list, so the callers'
     * reassignments keep the adapters' reference. Inserting at 0 shifts the current item to i+1,
     * which remove(i+1) deletes. Example: [S1,U1,S2,U2] becomes [U1,S1,S2,U2] at i=1 and
     * [U2,U1,S1,S2] at i=3, so user apps end up in reverse order while system apps keep theirs.
     */
    public ArrayList<MonitorItem> sort(ArrayList<MonitorItem> items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAppType().equals(getString(R.string.user_app))) {
                items.add(0, items.get(i));
                items.remove(i + 1);
            }
        }
        return items;
    }

    @Override
    public void onBackPressed() {
        // In the add view, back returns to the ignore view and refreshes its adapter to show apps
        // added meanwhile; only otherwise does the activity close.
        if (addIgnore) {
            mIgnoreAppAddapter.notifyDataSetChanged();
            tvAppcount.setText("" + mIgnoreAppList.size());
            addIgnore = false;
            tvTitle.setText(R.string.app_ignore);
            tvNoItem.setVisibility(View.GONE);
            if (mIgnoreAppList.size() > 0) {
                appList.setVisibility(View.GONE);
                ignoreAppList.setVisibility(View.VISIBLE);
            } else {
                appList.setVisibility(View.GONE);
                tvNoItem.setVisibility(View.VISIBLE);
            }
            fabAdd.show(true);
        } else {
            super.onBackPressed();
            // A custom transition replaces the default one when leaving.
            overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
        }

    }
}
