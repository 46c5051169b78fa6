// Stand-in for the navigation drawer library, which no registry serves: a small drawer on appcompat's DrawerLayout with the members ActivityMelveBex calls.
package it.neokree.materialnavigationdrawer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the whole activity layout in code: a DrawerLayout whose content FrameLayout keeps its
 * generated id in the saved state, and a 280dp start-side panel with a header slot, a scrolling
 * section list and a bottom list. Sections are made by newSection, which wires each row's click,
 * and must be added from init or later, since the lists exist only once onCreate has built them.
 * After init, the first added section with a fragment is shown through a replace transaction,
 * unless the FragmentManager already restored a fragment into the container, in which case only
 * the title is set. A click closes the drawer, then shows the fragment or starts the intent for a
 * result; the home button toggles the drawer, and back closes an open drawer before leaving.
 */
public abstract class MaterialNavigationDrawer<T> extends AppCompatActivity {

    /** Request code used for intent sections; ActivityMelveBex.onActivityResult relies on it. */
    private static final int SECTION_REQUEST_CODE = 10;
    private static final String STATE_CONTENT_ID = "materialnavigationdrawer:content_id";

    private DrawerLayout drawerLayout;
    private FrameLayout content;
    private LinearLayout drawerPanel;
    private FrameLayout headerContainer;
    private LinearLayout sectionList;
    private LinearLayout bottomList;
    private final List<MaterialSection> sections = new ArrayList<MaterialSection>();

    /** One drawer row: a title, an optional icon, and either a fragment or an intent. */
    public static class MaterialSection {
        final String title;
        final Fragment fragment;
        final Intent intent;
        final TextView view;

        MaterialSection(String title, Fragment fragment, Intent intent, TextView view) {
            this.title = title;
            this.fragment = fragment;
            this.intent = intent;
            this.view = view;
        }

        public MaterialSection setSectionColor(int color) {
            view.setTextColor(color);
            return this;
        }
    }

    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuse the container id across recreation so restored fragments find their container.
        int contentId = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_CONTENT_ID, View.NO_ID) : View.NO_ID;
        if (contentId == View.NO_ID) {
            contentId = View.generateViewId();
        }

        drawerLayout = new DrawerLayout(this);
        content = new FrameLayout(this);
        content.setId(contentId);
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        drawerPanel = new LinearLayout(this);
        drawerPanel.setOrientation(LinearLayout.VERTICAL);
        drawerPanel.setBackgroundColor(Color.WHITE);
        drawerPanel.setClickable(true); // keep taps on the panel from reaching the content below

        headerContainer = new FrameLayout(this);
        drawerPanel.addView(headerContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(this);
        sectionList = new LinearLayout(this);
        sectionList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(sectionList, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        drawerPanel.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        bottomList = new LinearLayout(this);
        bottomList.setOrientation(LinearLayout.VERTICAL);
        drawerPanel.addView(bottomList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        drawerLayout.addView(drawerPanel, new DrawerLayout.LayoutParams(
                dp(280), ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));

        setContentView(drawerLayout);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init(savedInstanceState);

        for (MaterialSection section : sections) {
            if (section.fragment != null) {
                // A recreated activity keeps the fragment that the FragmentManager restores.
                if (getSupportFragmentManager().findFragmentById(content.getId()) == null) {
                    showFragmentSection(section);
                } else {
                    setTitle(section.title);
                }
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (content != null) {
            outState.putInt(STATE_CONTENT_ID, content.getId());
        }
    }

    public MaterialSection newSection(String title, Fragment fragment) {
        return createSection(title, 0, fragment, null);
    }

    public MaterialSection newSection(String title, int icon, Intent intent) {
        return createSection(title, icon, null, intent);
    }

    public MaterialSection newSection(String title, Intent intent) {
        return createSection(title, 0, null, intent);
    }

    public void addSection(MaterialSection section) {
        sections.add(section);
        sectionList.addView(section.view);
    }

    public void addBottomSection(MaterialSection section) {
        sections.add(section);
        bottomList.addView(section.view);
    }

    public void addSubheader(String title) {
        TextView text = new TextView(this);
        text.setText(title);
        text.setTextColor(0xFF757575);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setPadding(dp(16), dp(12), dp(16), dp(4));
        sectionList.addView(text, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setDrawerHeaderCustom(View view) {
        headerContainer.removeAllViews();
        headerContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void changeToolbarColor(int primaryColor, int primaryDarkColor) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(primaryColor));
        }
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(primaryDarkColor);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private MaterialSection createSection(String title, int icon, Fragment fragment, Intent intent) {
        TextView row = new TextView(this);
        row.setText(title);
        row.setTextColor(0xDE000000);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), 0, dp(16), 0);
        row.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        if (icon != 0) {
            Drawable drawable = ContextCompat.getDrawable(this, icon);
            if (drawable != null) {
                drawable.setBounds(0, 0, dp(24), dp(24));
                row.setCompoundDrawables(drawable, null, null, null);
                row.setCompoundDrawablePadding(dp(32));
            }
        }
        final MaterialSection section = new MaterialSection(title, fragment, intent, row);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSectionClicked(section);
            }
        });
        return section;
    }

    private void onSectionClicked(MaterialSection section) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (section.fragment != null) {
            showFragmentSection(section);
        } else if (section.intent != null) {
            try {
                startActivityForResult(section.intent, SECTION_REQUEST_CODE);
            } catch (ActivityNotFoundException ignored) {
                // Nothing on the device handles this intent; leave the drawer as it is.
            }
        }
    }

    private void showFragmentSection(MaterialSection section) {
        getSupportFragmentManager().beginTransaction()
                .replace(content.getId(), section.fragment)
                .commit();
        getSupportFragmentManager().executePendingTransactions();
        setTitle(section.title);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
