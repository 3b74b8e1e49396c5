/*
 * Lets the user pick a launchable app and returns the choice to the calling activity. onCreate
 * queries every activity that matches MAIN/LAUNCHER and lists their labels in query order. A tap
 * returns the label, package name and activity class name as extras with RESULT_OK, then closes
 * the screen.
 */
package com.lanrobex.clicky.clicky;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AppPickerActivity extends Activity {

    private ListView lView;
    private ArrayList results;
    private PackageManager pm;

    /**
     * Kept as a field so the click listener can map a list position back to its ResolveInfo.
     */
    List<ResolveInfo> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_picker);

        results = new ArrayList();

        lView = (ListView) findViewById(R.id.apps_list);

        pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        list = pm.queryIntentActivities(intent, 0);  // no flags

        for (ResolveInfo rInfo : list) {
            // Labels go in the same order as list, so index i in results and in list is the same
            // activity; sorting or filtering only one of them would make onItemClick pick the
            // wrong app. The label comes from applicationInfo, so an app with two launcher
            // activities shows the same label twice.
            results.add(rInfo.activityInfo.applicationInfo.loadLabel(pm).toString());
        }

        lView.setAdapter(
                new ArrayAdapter(this, R.layout.activity_app_picker_textview, results)
        );

        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // CAUTION -> I use the position variable to find the correct object
                ResolveInfo app_info = list.get(position);

                ActivityInfo activity = app_info.activityInfo;

                Intent returnIntent = new Intent();
                returnIntent.putExtra("application_name", activity.applicationInfo.loadLabel(pm).toString());
                returnIntent.putExtra("package_name", activity.applicationInfo.packageName);
                // The activity class name and packageName together form the component that
                // ActionHandler.openApp launches.
                returnIntent.putExtra("activity_name", activity.name);
                setResult(RESULT_OK, returnIntent);
                finish();
            }

        });
    }

}
