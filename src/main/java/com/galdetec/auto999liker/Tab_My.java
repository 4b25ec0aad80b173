/*
 * Keeps a user-made list of named tag groups in shared preferences and shows either that list or
 * an empty-state view. A floating button opens a dialog for a name and its tags. In the tags
 * field, a typed space appends '#', up to a limit. Saving trims the trailing marker, appends the
 * entry to preferences and to the adapter, then updates which view is visible. onResume resets
 * visibility and builds a fresh adapter, and showBuilderEdit opens the same dialog prefilled. The
 * options menu and AsyncSend follow the searchable tab.
 */
package com.galdetec.auto999liker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.net.URLEncoder;
import java.util.Locale;

public class Tab_My extends Fragment {

    Context context;

    View v;

    RecyclerView recyclerView;

    RecyclerViewAdapterMy recyclerViewAdapterMy;

    FloatingActionButton floatingActionButton;

    android.support.v7.app.AlertDialog tagDialog;
    android.support.v7.app.AlertDialog builded_sendfeed;

    EditText editText_Name;
    EditText editText_Tags;

    EditText eText;

    String textToSend;

    ProgressDialog progressDialog;

    View dialog;

    NestedScrollView nestedScrollView;

    InterstitialAd interstitialAd;

    /**
     * Entries are stored under 1-based numbered keys, with size_my as the count: from a count of
     * 0, the new entry goes to my_name_1 and my_tags_1 and the count becomes 1. commit writes
     * synchronously, so a checkIfEmty call right after sees the new count. The method reads the
     * dialog fields, so it must run while they hold the values to save.
     */
    private void addToMys() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int newSize = sharedPreferences.getInt("size_my", 0) + 1;
        editor.putInt("size_my", newSize);
        editor.putString("my_name_" + newSize, editText_Name.getText().toString());
        editor.putString("my_tags_" + newSize, editText_Tags.getText().toString());
        editor.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_sub_cat, menu);
        // Uses the same menu resource as the searchable tab, but hides the search item because
        // this list is not filtered.
        menu.findItem(R.id.search).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initUI() {
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_my);
        // The floating button is looked up in the activity's view, not in this fragment's, so it
        // must exist in the host layout. onCreateView sets its click listener each time the view
        // is created.
        floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.FAB_addTag);
        nestedScrollView = (NestedScrollView) v.findViewById(R.id.nestedscrollviewmy);
    }

    //METHOD TO VERIFY IF APP IS CONNECTED TO INTERNET.
    private boolean isOnline() {
        boolean is_connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // With no active network, netInfo is null. The exception is swallowed and false is
            // returned.
            is_connected = netInfo.isConnectedOrConnecting();
        } catch (Exception ex) {
        }
        return is_connected;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        setHasOptionsMenu(true);
        v = inflater.inflate(R.layout.fragment_my, container, false);

        // The interstitial is created here and later passed to each adapter that onResume builds.
        MobileAds.initialize(context, Const.Admob_app);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Const.Admob_full);

        initUI();

        // Shared by every AsyncSend run: shown in onPreExecute and dismissed in onPostExecute.
        progressDialog = new ProgressDialog(context);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Switches to the list only when the stored count is non-zero. Otherwise visibility is
        // left as the layout set it.
        checkIfEmty();

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuilder();
            }
        });

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.open_insta:
                try {
                    Intent i = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                    // If the launch intent is null or starting it throws, the not-installed toast
                    // is shown.
                    startActivity(i);
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.not_installed, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.open_info:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
                    // When no app handles the URI, startActivity throws and the catch shows a
                    // toast.
                    startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(context, R.string.nomarket, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.request: {
                builded_sendfeed = new android.support.v7.app.AlertDialog.Builder(context, R.style.DialogAnimationAdd)
                        .setTitle(R.string.request)
                        .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Apostrophes become a fixed word, and text of two characters or
                                // fewer is refused with a toast.
                                textToSend = eText.getText().toString().replace("'", "BLACK");
                                if (textToSend.length() > 2) {
                                    dialog.dismiss();
                                    // A fresh task for each send, since an AsyncTask instance can
                                    // execute only once.
                                    new AsyncSend().execute();
                                } else {
                                    Toast.makeText(context, R.string.errTextInsert, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setView(((MainActivity) context).getLayoutInflater().inflate(R.layout.alertdialog_send_req, null))
                        .show();
                // The field lives in the shown dialog's inflated view. The send handler reads it
                // later, so this lookup has to come after show().
                eText = (EditText) builded_sendfeed.findViewById(R.id.editText);
                break;
            }
        }
        return true;
    }

    private void showBuilder() {
        // Opens the add dialog with the message "0 Tags". The tags watcher later replaces that
        // message with the running count.
        tagDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.DialogAnimationAdd)
                .setTitle(R.string.addcat)
                .setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_addmytags, null))
                .setMessage("0 Tags")
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving needs a non-empty name and tags longer than two characters.
                        // Otherwise a toast appears and nothing is stored.
                        if (editText_Name.getText().toString().length() > 0 && editText_Tags.getText().toString().length() > 2) {
                            // Typed spaces turn the tags into text such as "a #b #". When the text
                            // ends in '#', cutting the last two characters drops the final
                            // space-and-marker pair and leaves "a #b".
                            if (editText_Tags.getText().toString().substring(editText_Tags.length() - 1).equals("#"))
                                editText_Tags.setText(editText_Tags.getText().toString().substring(0, editText_Tags.length() - 2));
                            // The order matters: the entry is written to preferences, added to the
                            // adapter, and then checkIfEmty sees the new count and shows the list.
                            addToMys();
                            recyclerViewAdapterMy.updateAdd(editText_Name.getText().toString(), editText_Tags.getText().toString());
                            checkIfEmty();
                            dismissAndCancelDialog(dialog);
                        } else {
                            Toast.makeText(context, R.string.insert_values, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAndCancelDialog(dialog);
                    }
                })
                .show();
        // Must follow show(), since the fields are looked up in the built dialog.
        initDialogAndItsComponents();
        editText_Tags.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a space at the end appends '#' and moves the cursor after it. The setText
                // call fires this listener again, but the text then ends in '#', so it does not
                // repeat. A deletion that leaves a space at the end adds nothing.
                if (count > before && s.length() > 0 && s.toString().substring(s.length() - 1).equals(" ")) {
                    // The count is the number of pieces from splitting on '#', minus one. A new
                    // marker is added only while that count is under 31; otherwise a toast reports
                    // the limit.
                    if (editText_Tags.getText().toString().split("#").length - 1 < 31) {
                        editText_Tags.setText(s + "#");
                        // s is the text before the '#' was added, so its length plus one is the
                        // end of the new text.
                        editText_Tags.setSelection(s.length() + 1);
                        // The dialog message shows the count recomputed from the updated text.
                        tagDialog.setMessage((editText_Tags.getText().toString().split("#").length - 1) + " " + getString(R.string.number));
                    } else {
                        Toast.makeText(context, getString(R.string.reachedlimit), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void dismissAndCancelDialog(DialogInterface dialog) {
        dialog.dismiss();
        dialog.cancel();
    }

    /**
     * Valid only after tagDialog has been shown, because both fields live in its inflated view.
     * Both dialog methods call this right after show().
     */
    private void initDialogAndItsComponents() {
        editText_Name = (EditText) tagDialog.findViewById(R.id.edittext_tagname);
        editText_Tags = (EditText) tagDialog.findViewById(R.id.edittext_tags);
    }

    public void showTextView() {
        recyclerView.setVisibility(View.GONE);
        nestedScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the count written by addToMys. A count of zero leaves visibility untouched, which is
     * why onResume calls showTextView first.
     */
    public void checkIfEmty() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        int sizeMyTags = sharedPreferences.getInt("size_my", 0);
        if (sizeMyTags != 0) {
            hideTextView();
        }
    }

    public void hideTextView() {
        nestedScrollView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets to the empty-state view; checkIfEmty then switches to the list if anything is
        // stored.
        showTextView();
        checkIfEmty();
        // A new adapter is built on every resume and given this fragment and the interstitial.
        // recyclerViewAdapterMy is first assigned here, so the save buttons rely on onResume
        // having run.
        recyclerViewAdapterMy = new RecyclerViewAdapterMy(context, Tab_My.this, v, interstitialAd);
        recyclerView.setAdapter(recyclerViewAdapterMy);
    }

    /**
     * Same dialog as showBuilder, but the message shows the given position followed by a space,
     * and both fields are prefilled.
     */
    public void showBuilderEdit(String adapterPosition, String name, String tags) {
        tagDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.DialogAnimationAdd)
                .setTitle(R.string.addcat)
                .setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_addmytags, null))
                .setMessage(adapterPosition + " ")
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editText_Name.getText().toString().length() > 0 && editText_Tags.getText().toString().length() > 2) {
                            if (editText_Tags.getText().toString().substring(editText_Tags.length() - 1).equals("#"))
                                editText_Tags.setText(editText_Tags.getText().toString().substring(0, editText_Tags.length() - 2));
                            // The save path matches showBuilder's: the fields are stored through
                            // addToMys, added to the adapter, and visibility is then rechecked.
                            addToMys();
                            recyclerViewAdapterMy.updateAdd(editText_Name.getText().toString(), editText_Tags.getText().toString());
                            checkIfEmty();
                            dismissAndCancelDialog(dialog);
                        } else {
                            Toast.makeText(context, R.string.insert_values, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAndCancelDialog(dialog);
                    }
                })
                .show();
        initDialogAndItsComponents();

        // The prefill comes before the watcher is attached. Loading tags that end in a space
        // therefore adds no '#' and does not change the message.
        editText_Tags.setText(tags);
        editText_Name.setText(name);

        editText_Tags.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > before && s.length() > 0 && s.toString().substring(s.length() - 1).equals(" ")) {
                    // The same 31-marker limit as in showBuilder, counted by splitting the current
                    // tags text on '#'.
                    if (editText_Tags.getText().toString().split("#").length - 1 < 31) {
                        editText_Tags.setText(s + "#");
                        editText_Tags.setSelection(s.length() + 1);
                        tagDialog.setMessage((editText_Tags.getText().toString().split("#").length - 1) + " " + getString(R.string.number));
                    } else {
                        Toast.makeText(context, getString(R.string.reachedlimit), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Same request as in Tab_Misti: the text is posted with the locale language, and the sent
     * message shows only when the server took it.
     */
    public class AsyncSend extends AsyncTask<String, Void, Integer> {
        String URL_SEND;
        boolean sent = false;
        boolean online;

        @Override
        protected Integer doInBackground(String... params) {
            URL_SEND = "http://www.feedback-host.example/admin/staff-only-here/collection/iqt/send_request.php";
            // preparing and post the form
            online = isOnline();
            if (online) {
                try {
                    // On any exception, sent stays false and onPostExecute shows the
                    // connection-failed toast.
                    sent = new HttpRequest(URL_SEND)
                            .preparePost()
                            .withData("request=" + URLEncoder.encode(textToSend, "UTF-8") + "&lang=" + Locale.getDefault().getLanguage().toString())
                            .send();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Toasts must be shown from the UI thread
                ((MainActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }
            // onPostExecute does not use this code; it decides from the sent and online fields.
            return (isCancelled()) ? 1 : 0; // if true 1 else 0
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Closes the progress dialog opened in onPreExecute before any result toast appears.
            progressDialog.dismiss();
            // Offline was already told from doInBackground; a failed post is told here.
            if (sent)
                Toast.makeText(context, R.string.sentsegn, Toast.LENGTH_LONG).show();
            else if (online)
                Toast.makeText(context, R.string.connection_failed, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
    }

}
