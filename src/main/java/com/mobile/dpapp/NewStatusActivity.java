/*
 * Downloads a plain text file of statuses on a background task, one status per line, then shows
 * them in a list. A non-cancelable progress dialog stays up from onCreate until the task finishes.
 * The task fills latestStatusList off the UI thread, lightly shuffles it, and records any
 * exception in Error, which onPostExecute checks to decide between a snackbar message and setting
 * the list adapter.
 */
package com.mobile.dpapp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;

public class NewStatusActivity extends AppCompatActivity {

    ListView listViewStatus;

    ArrayList<String> latestStatusList;

    StatusCategoryListAdapter statusCategoryListAdapter;
    ArrayList<String> latestRandomStatusList;

    ProgressDialog dialog;

    String URL = "http://status.example/status.txt";
    /**
     * Stays null unless the background task catches an exception; onPostExecute treats non-null as
     * failure.
     */
    String Error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_new_status);

        setTitle("Latest Status");
        dialog = new ProgressDialog(this);
        dialog.setMessage("Fetching latest status");
        dialog.setCancelable(false);

        listViewStatus = findViewById(R.id.listViewStatusNew);

        dialog.show();
        new LongOperationGetLatestStatus().execute(URL);
    }


    /**
     * The 2000 passed to Snackbar.make is a custom duration in milliseconds; the OK action only
     * dismisses the bar.
     */
    void showSnackBarWithMessage(String messageReceived) {
        final Snackbar snack = Snackbar.make(listViewStatus, messageReceived, 2000);
        View snackBarView = snack.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(NewStatusActivity.this, R.color.colorPrimaryDark));
        snack.setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snack.dismiss();
            }
        });
        snack.show();
    }

    class LongOperationGetLatestStatus extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the background loop always appends
            // to a new, empty list.
            latestStatusList = new ArrayList<String>();
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {
                // Reads the URL field directly and ignores the string passed to execute, which is
                // the same value here.
                URL url = new URL(NewStatusActivity.this.URL);
                URLConnection connection = url.openConnection();
                // Connecting and each read give up after 15 seconds; a timeout throws, is caught
                // below and shows the error snackbar.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.connect();

                InputStream input = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                // read the string
                String line;
                while ((line = reader.readLine()) != null) {
                    // add to list
                    latestStatusList.add(line);
                }
                input.close();

                Log.i("AppLog", "Total latest status number :" + latestStatusList.size());

                int size = latestStatusList.size();

                latestRandomStatusList = new ArrayList<>();

                // shuffle by swapping entries with random positions
                Random random = new Random();
                // Swaps each index in the first half with a random position anywhere in the list;
                // e.g. size 6 swaps indexes 0, 1 and 2. With an empty list the loop never runs, so
                // nextInt is never called with 0.
                for (int count = 0; count < size / 2; count++) {
                    int randomNumber = random.nextInt(size);
                    String tempString = latestStatusList.get(count);
                    latestStatusList.set(count, latestStatusList.get(randomNumber));
                    latestStatusList.set(randomNumber, tempString);
                }

            } catch (Exception e) {
                Log.i("AppLog", "Do in Background : Exception " + e.getMessage());
                // Any failure, including one partway through reading, is reported as an error even
                // if some lines were already added.
                Error = e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, so the dialog and list view can be touched here.
            if (dialog.isShowing())
                dialog.dismiss();

            if (Error != null) {
                showSnackBarWithMessage("Latest status could not be fetched due to server error. ");
                Log.i("AppLog", "Post Execute : Some Error Occurred " + Error);
            } else {
                statusCategoryListAdapter = new StatusCategoryListAdapter(NewStatusActivity.this, latestStatusList);
                listViewStatus.setAdapter(statusCategoryListAdapter);
            }

        }
    }
}
