/*
 * Runs the main screen of the call recorder: a toolbar with an on/off switch, a navigation drawer,
 * and a fragment container that swaps between the tabbed recordings view, the white list and
 * settings. On creation it reads "service_state" from the "Call_Recording" preferences and either
 * starts RecordService with commandType 6 once permissions are held, or sends commandType 7 and
 * stops it. The toolbar switch later writes the same keys and sends the same commands. The flags
 * main and showlib decide what back presses and a closed interstitial do on the home screen: the
 * first shows a promotion dialog, the next finishes the activity.
 */
package com.garrilia.studio.apps.call.recorder.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mxn.soul.flowingdrawer_core.LeftDrawerLayout;
import com.garrilia.studio.apps.call.recorder.Adapter.OutgoingAdapter;
import com.garrilia.studio.apps.call.recorder.Fragments.Settings;
import com.garrilia.studio.apps.call.recorder.Fragments.TabFragment;
import com.garrilia.studio.apps.call.recorder.Fragments.WhiteList;
import com.garrilia.studio.apps.call.recorder.R;
import com.garrilia.studio.apps.call.recorder.Service.RecordService;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    static String pageId = "Sample-Page-0000000000000000/";
    static String pageId1 = "https://www.facebook.com/Sample-Page-0000000000000000/";
    /**
     * Set to the newest instance in onCreate. Public static, like the toolbar, drawer and
     * interstitial, so code outside this class can reach them.
     */
    public static AppCompatActivity mainActivity;
    public static Toolbar toolbar;
    public static DrawerLayout drawer;
    public static LeftDrawerLayout mLeftDrawerLayout;
    public static InterstitialAd mInterstitialAd;
    /**
     * True while the TabFragment home screen is shown, false after opening White List or Settings.
     * Read by onBackPressed and the interstitial close listener.
     */
    public static boolean main;
    /**
     * Loaded in onCreate and read again in onCreateOptionsMenu to set the switch's first state, so
     * the menu must be built after onCreate has run.
     */
    boolean serviceState;
    Bitmap bitmap;
    Intent intent;
    SwitchCompat switchCompat;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Context mContext;
    /**
     * Builds a default request and loads it into the shared interstitial. It may only run after
     * onCreate has created mInterstitialAd.
     */
    public static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
    Button mApp1,mApp2,mApp3,mApp4;

    LinearLayout header_layout;
    Animation zoomout,animZoomIn;


    String ShowRate;
    int Later = 0;
    String parsedString = "";

    // App Promotion

    String DImageURL1;
    String DImageURL2;
    String DImageURL3;
    String DImageURL4;

    String Dlink1  ;
    String Dlink2  ;
    String Dlink3  ;

    Bitmap Dbitmap1;
    Bitmap Dbitmap2;
    Bitmap Dbitmap3;
    Bitmap Dbitmap4;


    String mApplink1;
    String mApplink2;
    String mApplink3;
    String mApplink4;




    /**
     * Prefix for the Play Store app-page links opened by the four promotion buttons in
     * DialogFunct, for example MarketLink + mApplink1.
     */
    String MarketLink= "market://details?id=";
    private Context context;
    Button appButton1,appButton2,appButton3,appButton4;
    String link2,link3;
    View headerview;
    ImageView newimage;

    /**
     * Web fallback for the rate option, used only when no app can handle the market: link in
     * shortpath.
     */
    String fulpath= "https://play.google.com/store/apps/details?id=";
    String shortpath= "market://details?id=";
    String drawerfulpath = "https://play.google.com/store/apps/details?id=com.garrilia.studio.apps.flashlight.alert.call.sms&hl=en";
    String drawershortpath = "market://details?id=com.garrilia.studio.apps.flashlight.alert.call.sms&hl=en";
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    /**
     * Incremented once in onBackPressed; both branches that read it end in finish().
     */
    int count = 0;
    /**
     * Whether the promotion dialog has been shown by this instance yet. The first home-screen exit
     * attempt sets it and shows the dialog instead of leaving.
     */
    boolean showlib = false;
    String browserLink = "https://play.google.com/store/apps/details?id=" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        mContext = this;
        mainActivity = this;
        mApplink1 = "com.garrilia.studio.apps.screen.recorder.audio.video.no.root";
        mApplink2 = "com.garrilia.studio.apps.route.finder.map";
        mApplink3 = "com.garrilia.studio.apps.caller.name.speaker";
        mApplink4 = "com.garrilia.studio.apps.flashlight.alert.call.sms";

        // The ad is created and its first load requested at startup, so it may be ready by the
        // time White List is opened.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));

        requestNewInterstitial();
        // This base context is used below for the preferences and for every RecordService intent.
        context = getBaseContext();
        // Must run before changename below, because changename writes the title through the static
        // toolbar that setupToolbar assigns.
        setupToolbar();
        main = true;
        // This is the same preference file that the toolbar switch writes.
        sharedPreferences = context.getSharedPreferences("Call_Recording", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        drawer = findViewById(R.id.drawer_layout);

        // Links the drawer to the toolbar's hamburger state. The override of onDrawerClosed only
        // calls super.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // The home tab view is placed in the container at startup and its title set to match.
        mFragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
        changename(getResources().getString(R.string.app_name1));

        Dlink1  = "com.sink.apps.gps.location.alarm";
        Dlink2  = "com.garrilia.studio.apps.route.finder.map";
        Dlink3  = "com.zee.techno.apps.photo.editor";


        // Defaults to true, so a first launch with nothing stored treats recording as enabled.
        serviceState = sharedPreferences.getBoolean("service_state", true);


        if (serviceState) {


            // When permissions are missing, isRecordPermissionGranted asks for them and returns
            // false. The service is then started from onRequestPermissionsResult (request code 4)
            // instead of here.
            if (isRecordPermissionGranted()) {
                Intent myIntent = new Intent(context, RecordService.class);
                myIntent.putExtra("commandType", 6);
                myIntent.putExtra("silentMode", false);

                startService(myIntent);
            }
        } else {
            // Recording disabled: the service is sent commandType 7 with silentMode true and then
            // told to stop at once.
            Intent myIntent = new Intent(context, RecordService.class);

            myIntent.putExtra("commandType", 7);
            myIntent.putExtra("silentMode", true);

            startService(myIntent);
            stopService(myIntent);
        }




        // Reads "Later" with a default of 3, saves it plus one, then adds one more in memory only.
        // With nothing stored: 3, then 4 is saved, and the field ends at 5.
        ShowRate = getPreferences(MODE_PRIVATE).getString("NeverShow", "no");
        Later = getPreferences(MODE_PRIVATE).getInt("Later", 3);
        Later++;
        getPreferences(MODE_PRIVATE).edit().putInt("Later", Later).apply();
        Later++;




        // When an interstitial closes, the next one is loaded. If the Settings flag is set it is
        // only cleared; otherwise, on the home screen, the first close shows the promotion dialog
        // and a later close finishes the activity.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
// Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
                if (Settings.setting) {
                    Settings.setting = false;
                } else if(main) {
                    if (!showlib) {
                        showlib = true;
                        DialogFunct(mContext);
                    } else {
                        finish();
                    }
                }
            }
        });

    }
    /**
     * The switch is the action view of the switchId menu item.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.switchId);
        switchCompat = (SwitchCompat) MenuItemCompat.getActionView(item);
        if (serviceState) {

            switchCompat.setChecked(true);
        }

        // The listener is attached after setChecked, so setting the first state above does not
        // trigger it.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {

                    Toast.makeText(MainActivity.this, "Recording Enabled!", Toast.LENGTH_SHORT).show();


                    // commit() writes synchronously, so the new state is on disk before the
                    // service is started.
                    editor.putBoolean("service_state", true);
                    editor.putBoolean("silentMode", false);
                    editor.commit();
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    }

                    Intent myIntent = new Intent(context, RecordService.class);

                    myIntent.putExtra("commandType", 6);
                    myIntent.putExtra("silentMode", false);

                    startService(myIntent);

                } else {

                    Toast.makeText(MainActivity.this, "Recording Disabled!", Toast.LENGTH_SHORT).show();


                    // Disabling stores service_state false and silentMode true, then stops
                    // RecordService.
                    editor.putBoolean("service_state", false);
                    editor.putBoolean("silentMode", true);
                    editor.commit();
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    }

                    Intent myIntent = new Intent(context, RecordService.class);

                    myIntent.putExtra("commandType", 7);
                    myIntent.putExtra("silentMode", true);


                    stopService(myIntent);
                }
            }
        })
        ;






        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Shows the exit/promotion dialog, reached from the first home-screen back press or
     * interstitial close.
     */
    public void DialogFunct(Context context) {

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // The animation style must be set before show() to apply to the opening animation.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation; //style id
        alertDialog.show();
        Window win           = alertDialog.getWindow();
        // The layout is set on the window after show(), because showing an AlertDialog installs
        // its own content and would replace a layout set earlier.
        win.setContentView(R.layout.new_layout);
        Button bt1           = win.findViewById(R.id.button11);
        Button bt2           = win.findViewById(R.id.button12);


        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Dismisses only the dialog and stays in the app. The other button finishes the
                // activity.
                alertDialog.dismiss();

            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ((Activity) mContext).finish();

            }
        });


        // Each of the four buttons opens the Play Store page of its matching mApplink package
        // through a market: URI.
        mApp1 = win.findViewById(R.id.imageButton);
        mApp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink + mApplink1)));

            }
        });

        mApp2 = win.findViewById(R.id.imageButton2);
        mApp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink +mApplink2 )));

            }
        });

        mApp3 = win.findViewById(R.id.imageButton3);
        mApp3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink +mApplink3 )));

            }
        });

        mApp4 = win.findViewById(R.id.imageButton4);
        mApp4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink + mApplink4 )));

            }
        });
    }



    /**
     * On API 23 and above, returns true only if RECORD_AUDIO and READ_PHONE_STATE are both
     * granted. Otherwise it requests both with code 4 and returns false, and the answer arrives
     * later in onRequestPermissionsResult. Below API 23 these permissions are granted at install,
     * so it returns true.
     */
    public boolean isRecordPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, 4);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 4 is handled. The storage request (code 1) gets no follow-up here.
        switch (requestCode) {

            // Results follow the request order from isRecordPermissionGranted: index 0 is
            // RECORD_AUDIO and index 1 is READ_PHONE_STATE. An empty array, as when the request is
            // interrupted, falls through to the toast.
            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Intent myIntent = new Intent(context, RecordService.class);

                    myIntent.putExtra("commandType", 6);
                    myIntent.putExtra("silentMode", false);

                    startService(myIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "Some Features may not work properly, manully grant permissions in Settings.", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns 1 only for read-only media. Mounted media and every other state, for example removed
     * or unmounted, return 0.
     */
    public static int updateExternalStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return 0;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return 1;
        }
        return 0;
    }

    protected void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation icon opens and closes the drawer directly, toggling on its current state.
        toolbar.setNavigationIcon(R.drawable.ic_menu_white);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

    }

    /**
     * Requires setupToolbar to have run, since it uses the static toolbar.
     */
    public static void changename(String name) {
        toolbar.setTitle(name);
    }

    @Override
    public void onBackPressed() {


        // Checks run in order: an open drawer is closed first, then Settings returns to the home
        // tabs, then the home screen handles exit, and any other screen such as White List returns
        // home.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        }
        else if (Settings.setting){
            FragmentTransaction xfragmentTransaction = mFragmentManager.beginTransaction();
            xfragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
            main = true;
            changename(getResources().getString(R.string.app_name1));
        }
        else if (main) {
            if (!showlib) {
                showlib = true;
                DialogFunct(mContext);

            } else if (count < 1) {
                count++;
                finish();
            } else {
                finish();
            }
        }
        else {

            main = true;
            FragmentTransaction xfragmentTransaction = mFragmentManager.beginTransaction();
            xfragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
            main = true;
            changename(getResources().getString(R.string.app_name1));
        }

    }

    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.mRecordings) {


            // If storage permissions are missing, they are requested (code 1) and the view is not
            // reloaded.
            if (isStoragePermissionGranted()) {
                FragmentTransaction xfragmentTransaction = mFragmentManager.beginTransaction();
                xfragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
                changename(getResources().getString(R.string.app_name1));
                main = true;
            }

        } else if (id == R.id.mWhiteList) {
            // The interstitial appears only if already loaded. Its close callback runs after main
            // is set to false below, so closing it does not open the promotion dialog.
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }
            FragmentTransaction xfragmentTransaction = mFragmentManager.beginTransaction();
            xfragmentTransaction.replace(R.id.containerView, new WhiteList()).commit();
            changename("White List");
            main = false;

        } else if (id == R.id.mDeleteAll) {

           // Deleting all recordings is delegated to OutgoingAdapter with this activity and the
           // fragment manager.
           OutgoingAdapter.DeleteRecord(this,mFragmentManager);

        } else if (id == R.id.mSetting) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.containerView,new Settings()).commit();
            changename("Settings");
            main = false;

        } else if (id == R.id.mMoreApps) {
            // The market: search is tried first. If no app can handle it, the same search opens as
            // a web URL.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Publisher&hl=en")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Sample+Publisher&hl=en")));
            }
        } else if (id == R.id.mPrivacyPolicy) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://publisher.example/privacy.html"));

            startActivity(browserIntent);
        }
        else if (id == R.id.mRateApps) {
            try {
                // Rates this app by its own package name, with the web store as fallback.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shortpath + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fulpath + getPackageName())));
            }
        }


        // This local looks up the same drawer view that the static field holds.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Same pattern as isRecordPermissionGranted, but for storage read/write, contacts and audio,
     * with request code 1.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO}, 1);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
}
