/*
 * Runs the app's home screen: it loads notes from NoteDatabase, orders them by the saved sort
 * preference or a search query, and shows them in a RecyclerView through NoteGridAdapter2. The
 * shared `notes` list is replaced by every loader and then pushed to the adapter by
 * refreshAdapter, so a load must always be followed by a refresh before the screen changes. The
 * navigation drawer shows live counts and opens other screens, and a long press starts an action
 * mode for multi-select soft delete with a Snackbar undo. Side tasks run from onCreate: first-run
 * default labels, a launch counter that shows the rating prompt, and a subscription check through
 * the Play Billing client.
 */
package com.gartavo.notepad.notes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rating.dialog.listener.RateDialogListener;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.gartavo.notepad.notes.activities.Favorites;
import com.gartavo.notepad.notes.activities.Notifications;
import com.gartavo.notepad.notes.activities.labels.Labels;
import com.gartavo.notepad.notes.activities.notelist.AddListNote;
import com.gartavo.notepad.notes.activities.notelist.EditListNote;
import com.gartavo.notepad.notes.activities.notetext.AddTextNote;
import com.gartavo.notepad.notes.activities.notetext.EditTextNote;
import com.gartavo.notepad.notes.activities.notevoice.AddVoiceNote;
import com.gartavo.notepad.notes.activities.notevoice.EditVoiceNote;
import com.gartavo.notepad.notes.activities.settings.SettingsActivity;
import com.gartavo.notepad.notes.activities.trash.Trash;
import com.gartavo.notepad.notes.adapter.GridSpacingItemDecoration;
import com.gartavo.notepad.notes.adapter.ItemActionListener;
import com.gartavo.notepad.notes.adapter.NoteGridAdapter2;
import com.gartavo.notepad.notes.database.LabelDatabase;
import com.gartavo.notepad.notes.database.NoteDatabase;
import com.gartavo.notepad.notes.model.NoteItem;
import com.gartavo.notepad.notes.utils.AppPreferences;
import com.gartavo.notepad.notes.utils.Logger;
import com.gartavo.notepad.notes.utils.SpeechUtils;
import com.google.android.material.internal.NavigationMenu;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, RateDialogListener {
    /**
     * Number of stored launches after which countAppUsage shows the rating dialog; the dialog
     * appears on the launch that reads this value back, so every sixth onCreate.
     */
    int appUsageThreshold = 5;

    private TextView dateTimeView;

    private TextView allCountView;
    private TextView favoritesCountView;
    private TextView notificationsCountView;
    private TextView labelCountView;
    private TextView trashCountView;
    private TextView upgradeProView;
    private TextView emptyMessageView;

    private RadioButton creationNewToOldButton;
    private RadioButton creationOldToNewButton;
    private RadioButton notificationDateButton;
    private RadioButton alphabetAzButton;
    private RadioButton alphabetZaButton;

    /**
     * Kept from onCreateOptionsMenu so the view-mode toggle can swap the icon later; it stays null
     * until the menu has been created.
     */
    private Menu optionsMenu;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private NoteGridAdapter2 noteAdapter;

    private NoteDatabase noteDatabase;
    private LabelDatabase labelDatabase;

    private FirebaseAnalytics analytics;

    /**
     * The list currently on screen; every load or search method replaces it with a new list rather
     * than changing it in place.
     */
    private List<NoteItem> notes;

    /**
     * Last text typed in the search bar, read by searchNotes when it builds the database search.
     */
    private String searchQuery;
    private SearchView searchView;

    /**
     * 0 means one column (list) and any other value means two columns (grid); onCreate overwrites
     * this with the saved value, which is 1 (grid) when nothing has been saved.
     */
    private int viewMode = 0;

    /**
     * Non-null only while the selection action bar is showing; ActionCallback.onDestroyActionMode
     * sets it back to null.
     */
    ActionMode actionMode;
    ActionCallback actionModeCallback;

    /**
     * Used to post a delayed count refresh so the drawer counters are read again after the
     * database has been changed.
     */
    private Handler handler = new Handler();
    /**
     * Ids soft-deleted by the last deleteSelectedNotes call, kept so the Snackbar undo can restore
     * them; each new delete clears it first.
     */
    ArrayList<Integer> deletedIds = new ArrayList<>();

    private BillingClient billingClient;

    /**
     * Connects the billing client and, once connected, checks existing subscriptions so the
     * yearly-subscription flag in AppPreferences matches the store's purchase state.
     */
    private void setupBilling() {
        final BillingClientStateListener listener = new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Nothing is read or changed when setup fails, so the saved subscription flag
                // keeps its previous value.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // Asks for subscription purchases only; the result comes back from this call
                    // directly rather than through a listener.
                    Purchase.PurchasesResult result = billingClient.queryPurchases("subs");
                    if (result != null) {
                        List<Purchase> purchases = result.getPurchasesList();
                        if (purchases == null) {
                            return;
                        }

                        for (Purchase purchase : purchases) {
                            Logger.logError("The Subscription purchases"+purchase.toString());

                            // A purchased subscription that was never acknowledged is acknowledged
                            // here; pending or other states are skipped by this check.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (!purchase.isAcknowledged()) {
                                    // newly purchased, the item has to be acknowledged first
                                    acknowledgePurchase(purchase.getPurchaseToken());
                                } else // the item is already acknowledged
                                {
                                    Logger.logError("Subscription Purchase is acknowledged!");
                                }
                            }

                            // Only the yearly product changes the stored flag: PURCHASED sets it
                            // and any other state clears it, and purchases of other products leave
                            // it untouched.
                            if (purchase.getSku().compareTo("notepad_pro_version_yearly") == 0) {
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    AppPreferences.setYearlySubscription();
                                } else
                                    AppPreferences.clearYearlySubscription();
                            }
                        }
                    }
                }
            }

            // Disconnection is not handled, so the connection is not started again from here.
            @Override
            public void onBillingServiceDisconnected() {

            }
        };

        // Pending purchases must be enabled before build(); the listener here gets purchase
        // updates that happen while this client is connected.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Every update result is logged; the subscription flag itself is only
                        // changed by the check in onBillingSetupFinished.
                        Logger.logError("onPurchasesUpdated" + billingResult);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && purchases != null) {
                            for (Purchase purchase : purchases) {

                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // user cancelled the purchase flow: nothing to do
                        } else {
                            // other error codes are ignored
                        }
                    }
                })
                .build();
        // The connection is asynchronous, so the subscription check runs later on the listener,
        // not within setupBilling.
        billingClient.startConnection(listener);


    }

    /**
     * Gives all five drawer counters the same bold, centered, counter-colored look and fills in
     * their numbers; the count views and both databases must exist before this is called.
     */
    private void styleCountViews() {
        allCountView.setGravity(Gravity.CENTER_VERTICAL);
        allCountView.setTypeface(null, Typeface.BOLD);
        allCountView.setTextColor(getResources().getColor(R.color.counters));
        favoritesCountView.setGravity(Gravity.CENTER_VERTICAL);
        favoritesCountView.setTypeface(null, Typeface.BOLD);
        favoritesCountView.setTextColor(getResources().getColor(R.color.counters));
        notificationsCountView.setGravity(Gravity.CENTER_VERTICAL);
        notificationsCountView.setTypeface(null, Typeface.BOLD);
        notificationsCountView.setTextColor(getResources().getColor(R.color.counters));
        labelCountView.setGravity(Gravity.CENTER_VERTICAL);
        labelCountView.setTypeface(null, Typeface.BOLD);
        labelCountView.setTextColor(getResources().getColor(R.color.counters));
        trashCountView.setGravity(Gravity.CENTER_VERTICAL);
        trashCountView.setTypeface(null, Typeface.BOLD);
        trashCountView.setTextColor(getResources().getColor(R.color.counters));

        updateCountViews();
    }

    /**
     * Posted with a short delay after changes to the notes so the counters read the database after
     * the write.
     */
    private final Runnable refreshRunnable =
            new Runnable() {
                public void run() {
                    refreshCounts();
                }
            };

    /**
     * Wraps updateCountViews so a failure while counting is printed and does not crash the delayed
     * callback.
     */
    private void refreshCounts() {
        try {
            updateCountViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then hides the search bar; the default back action runs
        // only when neither of them was open.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        boolean drawerOpen = drawer.isDrawerOpen(GravityCompat.START);
        if (drawerOpen) {
            drawer.closeDrawer(GravityCompat.START);
        }

        // Search mode
        if (searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
            // Clearing the query fires onQueryTextChange with an empty string, which runs
            // searchNotes again for the empty query.
            searchView.setQuery("", false);
            searchView.clearFocus();
        } else if (!drawerOpen)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup order matters: the empty-message view is found before loadAllNotes touches it,
        // notes are loaded before the adapter is built from them, and the layout manager and
        // adapter exist before updateSpanCount.
        setContentView(R.layout.activity_main);
        // used when the selection action mode is started
        actionModeCallback = new ActionCallback();

        analytics = FirebaseAnalytics.getInstance(this);

        // UI
        setTitle(R.string.all_notes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerLayout = navigationView.getHeaderView(0);

        // The drawer header shows today's date as weekday, month name, day and year, spelled out
        // in the device locale.
        Locale current = getResources().getConfiguration().locale;
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy", current);

        dateTimeView = headerLayout.findViewById(R.id.datetimeView);
        dateTimeView.setText(format.format(currentTime));

        FabSpeedDial fabspeedDial = findViewById(R.id.fabspeedDial);
        fabspeedDial.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Each speed-dial entry opens its own add screen; the list refreshes on return
                // because onStart reapplies the saved sort.
                if (menuItem.getItemId() == R.id.add_text) {
                    // open the screen for adding a text note
                    Intent intent = new Intent(MainActivity.this, AddTextNote.class);
                    startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.add_list) {
                    // open the screen for adding a list note
                    Intent intent = new Intent(MainActivity.this, AddListNote.class);
                    startActivity(intent);
                }
                if (menuItem.getItemId() == R.id.add_voice) {
                    // open the recording screen for a voice note
                    Intent intent = new Intent(MainActivity.this, AddVoiceNote.class);
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean onPrepareMenu(NavigationMenu navigationMenu) {
                return true;
            }

            @Override
            public void onMenuClosed() {

            }
        });

        // The toggle ties the drawer to the toolbar's home button; syncState shows the correct
        // indicator for the drawer's current state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // DB
        noteDatabase = new NoteDatabase(this);
        labelDatabase = new LabelDatabase(this);


        // Count views for menu
        allCountView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.all));
        favoritesCountView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.favoris));
        notificationsCountView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.notifications));
        labelCountView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.label));
        trashCountView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.trash));
        upgradeProView = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.upgrade_pro));
        styleCountViews();


        // Message on empty list
        emptyMessageView = findViewById(R.id.display_msg);
        emptyMessageView.setVisibility(View.GONE);

        // Load all notes
        loadAllNotes();

        // Search bar
        searchView = findViewById(R.id.SearchView);
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getString(R.string.search));

        // ViewMode (grid/list)
        SharedPreferences sharedpreferences = getSharedPreferences("ViewMode", Context.MODE_PRIVATE);
        // Falls back to 1 (two-column grid) when no view mode has been saved yet.
        viewMode = sharedpreferences.getInt("currentViewMode", 1);

        // Setup the grid view.
        int gridColumns = 1;
        ItemActionListener noteClickListener = new ItemActionListener() {

            @Override
            public void onItemClick(View view, int position) {
                // While any note is selected a tap adds or removes it from the selection instead
                // of opening it.
                if (noteAdapter.getSelectedCount() > 0) {
                    toggleSelection(position);
                } else {
                    Bundle eventParams = new Bundle();

                    Bundle bundle = new Bundle();
                    // The edit screens read the note's fields from these extras under these keys;
                    // voice notes also receive the recording path under "voicefilename".
                    bundle.putInt("id", notes.get(position).getId());
                    bundle.putString("title", notes.get(position).getTitle());
                    bundle.putString("body", notes.get(position).getText());
                    bundle.putString("background", notes.get(position).getBackground());
                    bundle.putString("color", notes.get(position).getColor());
                    bundle.putString("favorites", notes.get(position).getFavorite());
                    bundle.putString("label", notes.get(position).getLabel());
                    bundle.putString("notification", notes.get(position).getNotification());

                    // The note type string decides which editor opens; a type other than "text",
                    // "voice" or "list" leads to no screen at all.
                    if (notes.get(position).getType().equals("text")) {
                        analytics.logEvent("view_text", eventParams);

                        Intent intent = new Intent(MainActivity.this, EditTextNote.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (notes.get(position).getType().equals("voice")) {
                        analytics.logEvent("view_voice", eventParams);

                        Intent intent = new Intent(MainActivity.this, EditVoiceNote.class);
                        bundle.putString("voicefilename", notes.get(position).getVoiceFilePath());
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (notes.get(position).getType().equals("list")) {
                        analytics.logEvent("view_list", eventParams);

                        Intent intent = new Intent(MainActivity.this, EditListNote.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press starts selection mode if needed and toggles this note.
                toggleSelection(position);
            }
        };

        layoutManager = new GridLayoutManager(this, gridColumns);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(this, R.dimen.recylcler_grid_offset);
        // The adapter gets the layout manager as well, so it can see the current span count when
        // laying out items.
        noteAdapter = new NoteGridAdapter2(this, notes, noteClickListener, layoutManager);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(noteAdapter);

        updateSpanCount();

        // Handling search queries
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String query) {

                // Each change of text runs a new database search with the current sort and shows
                // its results at once; an empty query is sent to the search too.
                searchQuery = query;
                searchNotes();
                refreshAdapter();
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView handle submit itself, since results are
                // already shown as the user types.
                return false;
            }
        });


        // Inbuilt default labels
        SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);

        // Four default labels are inserted once; the flag is then stored as false so later
        // launches skip them.
        if (pref.getBoolean("isFirstRun", true)) {
            labelDatabase.insertLabel(getString(R.string.label_personal));
            labelDatabase.insertLabel(getString(R.string.label_todo));
            labelDatabase.insertLabel(getString(R.string.label_school));
            labelDatabase.insertLabel(getString(R.string.label_work));

            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                    .edit()
                    .putBoolean("isFirstRun", false)
                    .apply();
        }

        // count App Usages... for rating
        countAppUsage();

        // Handling purchases
        setupBilling();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Chooses the toggle icon from the current mode: the grid icon in list mode and the list
        // icon in grid mode, so it shows what a tap will switch to.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.home_menu, menu);

        if (viewMode == 0) {
            optionsMenu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_grid);
        } else {
            optionsMenu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_list);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the billing connection with the activity; any exception while ending it is ignored.
        if (billingClient != null) {
            try {
                Logger.logError("destroy appmain billing");
                billingClient.endConnection();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // "All notes" stays on this screen and only reloads with the saved sort; the other items
        // log an analytics event and open another screen or action.
        if (id == R.id.all) {
            applySavedSort();

        } else if (id == R.id.favoris) {
            Bundle bundle = new Bundle();
            analytics.logEvent("favs", bundle);

            Intent intent = new Intent(MainActivity.this, Favorites.class);
            startActivity(intent);

        } else if (id == R.id.notifications) {
            Bundle bundle = new Bundle();
            analytics.logEvent("notifications", bundle);

            Intent intent = new Intent(MainActivity.this, Notifications.class);
            startActivity(intent);

        } else if (id == R.id.label) {
            Bundle bundle = new Bundle();
            analytics.logEvent("labels", bundle);

            Intent intent = new Intent(MainActivity.this, Labels.class);
            startActivity(intent);

        } else if (id == R.id.trash) {
            Bundle bundle = new Bundle();
            analytics.logEvent("trash", bundle);

            Intent intent = new Intent(MainActivity.this, Trash.class);
            startActivity(intent);

        } else if (id == R.id.diary) {
            Bundle bundle = new Bundle();
            analytics.logEvent("diary", bundle);

            // Opens the store page for a fixed package rather than one of this app's screens.
            SpeechUtils.openAppPage(this, "com.pixelcrater.Diaro");

        } else if (id == R.id.settings) {
            Bundle bundle = new Bundle();
            analytics.logEvent("settings", bundle);

            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.share) {
            Bundle bundle = new Bundle();
            analytics.logEvent("share", bundle);

            SpeechUtils.shareApp(this);
        } else if (id == R.id.upgrade_pro) {

            Bundle bundle = new Bundle();
            analytics.logEvent("upgrade_pro", bundle);

            // Upgrade uses the settings screen with a boolean extra that asks it to show the
            // upgrade option.
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            intent.putExtra("upgrade_pro", true);
            startActivity(intent);
        }

        // The drawer is closed after every item, including ones that opened another screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.sort) {
            Bundle bundle = new Bundle();
            analytics.logEvent("sort", bundle);

            // Builds the sort chooser in a title-less dialog; the radio button matching the saved
            // order is checked before the dialog is shown.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sort_popup_box);

            creationNewToOldButton = dialog.findViewById(R.id.creation_date_new_to_old);
            creationOldToNewButton = dialog.findViewById(R.id.creation_date_old_to_new);
            notificationDateButton = dialog.findViewById(R.id.notification_date);
            alphabetAzButton = dialog.findViewById(R.id.alphabet_AZ);
            alphabetZaButton = dialog.findViewById(R.id.alphabet_ZA);

            int currentSortBy = AppPreferences.getEntriesSort();

            if (currentSortBy == AppPreferences.SortOrder.SORT_CREATION_DATE_NEW_TO_OLD.getValue())
                creationNewToOldButton.setChecked(true);

            if (currentSortBy == AppPreferences.SortOrder.SORT_CREATION_DATE_OLD_TO_NEW.getValue())
                creationOldToNewButton.setChecked(true);

            if (currentSortBy == AppPreferences.SortOrder.SORT_NOTIFICATION_DATE.getValue())
                notificationDateButton.setChecked(true);

            if (currentSortBy == AppPreferences.SortOrder.SORT_ALPHABET_AZ.getValue())
                alphabetAzButton.setChecked(true);

            if (currentSortBy == AppPreferences.SortOrder.SORT_ALPHABET_ZA.getValue())
                alphabetZaButton.setChecked(true);

            // Each choice saves the new order, reloads notes in that order, refreshes the list and
            // closes the dialog.
            creationNewToOldButton.setOnClickListener(view -> sortCreationNewToOld(dialog, view));
            creationOldToNewButton.setOnClickListener(view -> sortCreationOldToNew(dialog, view));
            notificationDateButton.setOnClickListener(view -> sortNotificationDate(dialog, view));
            alphabetAzButton.setOnClickListener(view -> sortAlphabetAz(dialog, view));
            alphabetZaButton.setOnClickListener(view -> sortAlphabetZa(dialog, view));

            dialog.show();
        }

        if (id == R.id.search) {
            // The search icon toggles the search bar; hiding it also empties the query, which
            // reruns the search with an empty query.
            if (searchView.getVisibility() == View.VISIBLE) {
                searchView.setVisibility(View.GONE);
                searchView.setQuery("", false);
                searchView.clearFocus();
            } else
                searchView.setVisibility(View.VISIBLE);
        }

        // Flips between one and two columns, updates the icon to the opposite mode and saves the
        // choice so the next launch opens the same way.
        if (id == R.id.ViewMode) {

            if (viewMode == 0) {
                viewMode = 1;
                optionsMenu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_list);

            } else {
                viewMode = 0;
                optionsMenu.findItem(R.id.ViewMode).setIcon(R.drawable.ic_view_grid);
            }
            updateSpanCount();
            SharedPreferences sharedpreferences = getSharedPreferences("ViewMode", Context.MODE_PRIVATE);
            sharedpreferences.edit().putInt("currentViewMode", viewMode).apply();
        }

        // Every item, handled or not, is passed on to the superclass as well.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Together with the four methods below, this stores the chosen sort order before loading, so
     * applySavedSort and searchNotes use the same order afterwards.
     */
    private void sortCreationNewToOld(Dialog dialog, View view) {
        AppPreferences.setEntriesSort(AppPreferences.SortOrder.SORT_CREATION_DATE_NEW_TO_OLD);
        loadSortedByCreation(true);
        refreshAdapter();
        dialog.dismiss();
    }

    private void sortCreationOldToNew(Dialog dialog, View view) {
        AppPreferences.setEntriesSort(AppPreferences.SortOrder.SORT_CREATION_DATE_OLD_TO_NEW);
        loadSortedByCreation(false);
        refreshAdapter();
        dialog.dismiss();
    }

    private void sortNotificationDate(Dialog dialog, View view) {
        AppPreferences.setEntriesSort(AppPreferences.SortOrder.SORT_NOTIFICATION_DATE);
        notes = new ArrayList<>();
        loadSortedByNotificationDate();
        refreshAdapter();
        dialog.dismiss();
    }

    private void sortAlphabetAz(Dialog dialog, View view) {
        AppPreferences.setEntriesSort(AppPreferences.SortOrder.SORT_ALPHABET_AZ);
        loadSortedAlphabetAz();
        refreshAdapter();
        dialog.dismiss();
    }

    private void sortAlphabetZa(Dialog dialog, View view) {
        AppPreferences.setEntriesSort(AppPreferences.SortOrder.SORT_ALPHABET_ZA);
        loadSortedAlphabetZa();
        refreshAdapter();
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        // When the passcode-lock feature is on, each return to this screen asks its lock manager
        // to prompt for the passcode if the app is locked.
        super.onResume();

        // passcode lock handling
        if (org.wordpress.passcodelock.AppLockManager.getInstance().isAppLockFeatureEnabled())
            org.wordpress.passcodelock.AppLockManager.getInstance().getAppLock().askForPasscodeIfLocked();
    }

    @Override
    protected void onStart() {
        // onStart also runs when returning from the add, edit and other screens, so reapplying the
        // sort here shows their changes.
        super.onStart();

        // Reapply the saved sort
        applySavedSort();

        try {
            // Counters are refreshed 100 ms later with the posted runnable instead of directly.
            handler.postDelayed(refreshRunnable, 100);
        } catch (Exception e) {

        }
    }

    /**
     * Reads five counts straight from the databases and writes them as plain numbers, so each call
     * runs five queries.
     */
    private void updateCountViews() {
        // All

        int allCount = noteDatabase.countAllNotes();
        allCountView.setText(Integer.toString(allCount));

        // favorites
        int favCount = noteDatabase.countFavorites();
        favoritesCountView.setText(Integer.toString(favCount));

        // notification
        int notificationCount = noteDatabase.countNotifications();
        notificationsCountView.setText(Integer.toString(notificationCount));

        // labels
        int labelCount = labelDatabase.countLabels();
        labelCountView.setText(Integer.toString(labelCount));

        // trash-count
        int trashCount = noteDatabase.countDeleted();
        trashCountView.setText(Integer.toString(trashCount));
    }

    /**
     * Counts launches until the user has rated. Trace with threshold 5: launches one to five store
     * 1 to 5; the sixth reads 5, stores 0 and shows the rating dialog, so the prompt comes back
     * every six launches.
     */
    private void countAppUsage() {
        if (!AppPreferences.isAppRated()) {
            int count;
            // The counter lives in the application-wide preferences held by MyApp, not in this
            // activity's own preference files.
            SharedPreferences preferenceHandler = MyApp.instance.preferences;
            SharedPreferences.Editor editor = preferenceHandler.edit();
            count = preferenceHandler.getInt("__appusagecount__", 0);
            if (count == appUsageThreshold) {
                editor.putInt("__appusagecount__", 0).apply();
                SpeechUtils.showRateDialog(this);
            } else {
                count++;
                editor.putInt("__appusagecount__", count).apply();
            }
        }
    }

    /**
     * Runs the loader that matches the stored sort order and then refreshes the adapter; a stored
     * value that matches no order leaves `notes` unchanged but still refreshes.
     */
    private void applySavedSort() {
        // sort mode
        int sortby = AppPreferences.getEntriesSort();
        if (sortby == AppPreferences.SortOrder.SORT_CREATION_DATE_NEW_TO_OLD.getValue())
            loadSortedByCreation(true);
        // sort mode
        if (sortby == AppPreferences.SortOrder.SORT_CREATION_DATE_OLD_TO_NEW.getValue())
            loadSortedByCreation(false);
        // sort mode
        if (sortby == AppPreferences.SortOrder.SORT_NOTIFICATION_DATE.getValue())
            loadSortedByNotificationDate();
        // sort mode
        if (sortby == AppPreferences.SortOrder.SORT_ALPHABET_AZ.getValue())
            loadSortedAlphabetAz();
        // sort mode
        if (sortby == AppPreferences.SortOrder.SORT_ALPHABET_ZA.getValue())
            loadSortedAlphabetZa();

        refreshAdapter();
    }

    /**
     * Changing the span count alone does not redraw the rows, so all items are marked changed to
     * make them rebind for the new layout.
     */
    private void updateSpanCount() {
        if (viewMode == 0) {
            layoutManager.setSpanCount(1);
        } else {
            layoutManager.setSpanCount(2);
        }
        noteAdapter.notifyItemRangeChanged(0, noteAdapter.getItemCount());
    }

    // handling selections
    private void toggleSelection(int position) {
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        noteAdapter.toggleSelection(position);
        updateSelectionTitle();
    }

    /**
     * Shows the number of selected notes as the action bar title; it must only run while
     * actionMode is non-null.
     */
    private void updateSelectionTitle() {
        int selectedItemCount = noteAdapter.getSelectedCount();
        actionMode.setTitle(String.valueOf(selectedItemCount));
        actionMode.invalidate();
    }

    /**
     * Drives the selection action bar: delete, select all and unselect all act on the adapter's
     * selection, and closing the bar always clears it.
     */
    private class ActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the action menu did not change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.item_delete:
                    // Deletion reads the adapter's selection, so it has to run before finish(),
                    // which clears the selection in onDestroyActionMode.
                    deleteSelectedNotes();
                    // close action mode
                    mode.finish();
                    return true;

                case R.id.item_select_all:
                    selectAllNotes();
                    // Select all and unselect all leave the bar open so the user can keep changing
                    // the selection.
                    return true;

                case R.id.item_unselect_all:
                    unselectAllNotes();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs for every way the bar closes, including back; resetting actionMode lets the
            // next long press start a new bar.
            noteAdapter.clearSelection();
            actionMode = null;

            // Status bar colors only exist from Lollipop on, so older versions skip resetting it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                SpeechUtils.setStatusBarColor(MainActivity.this, R.color.colorPrimary);
        }

    }

    /**
     * Acknowledges a subscription with its purchase token; the response is only logged, so a
     * failed acknowledgement is not retried here.
     */
    public void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(
                params,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Logger.logError("acknowledgePurchase: " + responseCode + " " + debugMessage);
                    }
                });

    }

    // deleting the selected notes
    public void deleteSelectedNotes() {
        // Each delete starts a fresh undo set, so undo only brings back the notes from the latest
        // delete.
        deletedIds.clear();
        List<Integer> selectedItemPositions = noteAdapter.getSelectedPositions();
        // Walks the selected positions from last to first so each removal only shifts entries
        // after it, keeping the earlier positions valid when the list is ascending.
        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
            int position = selectedItemPositions.get(i);
            int id = notes.get(position).getId();
            Logger.logError("deleting position->" + position + ", id->" + id + ", title->" + notes.get(position).getTitle());

            noteAdapter.removeItem(selectedItemPositions.get(i));
            notes.remove(position);
            // Notes are only marked deleted in the database, which moves them to trash and lets
            // undo restore them.
            noteDatabase.updateDeleted(id, "yes");

            deletedIds.add(id);
        }
        noteAdapter.notifyDataSetChanged();

        try {
            // The delayed refresh updates the drawer counters, including trash, after the database
            // writes.
            handler.postDelayed(refreshRunnable, 100);
        } catch (Exception e) {
        }

        Snackbar snackbar = Snackbar
                .make(recyclerView, selectedItemPositions.size() + " items deleted!", Snackbar.LENGTH_SHORT);
        snackbar.setAction(R.string.undo, new UndoDeleteListener());
        snackbar.show();
    }

    /**
     * Replaces `notes` with every note in database order and shows the empty message when there
     * are none; it does not hide the message or refresh the adapter.
     */
    public List<NoteItem> loadAllNotes() {
        // get all noted into the list
        notes = noteDatabase.getAllNotes();

        Logger.logError("got notes " + notes.size());

        if (notes.size() == 0)
            emptyMessageView.setVisibility(View.VISIBLE);

        return notes;
    }

    public class UndoDeleteListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Restores only the ids saved by the latest delete, then clears them so a second undo
            // tap does nothing.
            for (int id : deletedIds) {
                noteDatabase.restoreNote(id);
            }
            deletedIds.clear();

            loadAllNotes();
            // applySavedSort reloads notes in the saved order and refreshes the adapter, replacing
            // the unsorted list loaded just above.
            applySavedSort();

            noteAdapter.notifyDataSetChanged();
            recyclerView.invalidate();

            try {
                handler.postDelayed(refreshRunnable, 100);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Searches with the current query and adds an ORDER BY clause that matches the saved sort; the
     * oldest-first creation order gets no clause, so it uses the database's own order.
     */
    public List<NoteItem> searchNotes() {
        Bundle bundle = new Bundle();
        analytics.logEvent("search", bundle);

        int sortby = AppPreferences.getEntriesSort();
        String sql = "";

        if (sortby == AppPreferences.SortOrder.SORT_CREATION_DATE_NEW_TO_OLD.getValue())
            sql += " ORDER BY creation_dt DESC";

        // sort mode
        if (sortby == AppPreferences.SortOrder.SORT_NOTIFICATION_DATE.getValue())
            sql += " ORDER BY notification_dt DESC";

        // sort mode
        if (sortby == AppPreferences.SortOrder.SORT_ALPHABET_AZ.getValue())
            sql += " ORDER BY title ASC";

        // sort mode
        if (sortby == AppPreferences.SortOrder.SORT_ALPHABET_ZA.getValue())
            sql += " ORDER BY title DESC";

        notes = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The cursor is closed in finally, so a failure while reading rows still releases it.
            cursor = noteDatabase.search(searchQuery, sql);

            while (cursor.moveToNext()) {
                NoteItem note = noteDatabase.getNoteFromCursor(cursor);
                notes.add(note);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notes;
    }

    public void selectAllNotes() {
        noteAdapter.selectAll();
        updateSelectionTitle();
    }

    public void unselectAllNotes() {
        noteAdapter.clearSelection();
        updateSelectionTitle();
    }

    /**
     * Every load or search must be followed by this call: it syncs the empty message with the list
     * and hands the list to the adapter.
     */
    private void refreshAdapter() {
        emptyMessageView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
        noteAdapter.replaceItems(notes);
        noteAdapter.notifyDataSetChanged();
    }

    // sorting by creation date
    public List<NoteItem> loadSortedByCreation(boolean isNewToOld) {
        notes = new ArrayList<>();
        Cursor cursor = noteDatabase.getAllNotesCursor();

        // Setting the empty message here is repeated by refreshAdapter, which callers run
        // afterwards.
        if (cursor.getCount() == 0)
            emptyMessageView.setVisibility(View.VISIBLE);
        else
            while (cursor.moveToNext()) {
                NoteItem note = noteDatabase.getNoteFromCursor(cursor);
                notes.add(note);
            }
        cursor.close();

        NoteDateComparator objectDateComp = new NoteDateComparator(isNewToOld);
        try {
            // List.sort only exists from API 24 on; older versions use Collections.sort with the
            // same comparator.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notes.sort(objectDateComp);
            } else {
                Collections.sort(notes, objectDateComp);
            }
        } catch (Exception e) {
        }

        return notes;
    }

    //sort by alarm date
    public List<NoteItem> loadSortedByNotificationDate() {
        notes = new ArrayList<>();
        Cursor cursor = noteDatabase.getNotesByNotificationDate();

        if (cursor.getCount() == 0)
            emptyMessageView.setVisibility(View.VISIBLE);
        else
            while (cursor.moveToNext()) {
                NoteItem note = noteDatabase.getNoteFromCursor(cursor);
                notes.add(note);
            }
        cursor.close();

        return notes;
    }

    //sorting by alphabet a to z
    public List<NoteItem> loadSortedAlphabetAz() {
        notes = new ArrayList<>();
        Cursor cursor = noteDatabase.getNotesAlphabetAz();

        if (cursor.getCount() == 0)
            emptyMessageView.setVisibility(View.VISIBLE);
        else
            while (cursor.moveToNext()) {
                NoteItem note = noteDatabase.getNoteFromCursor(cursor);
                notes.add(note);
            }
        cursor.close();

        return notes;
    }

    //sorting by alphabet z to a
    public List<NoteItem> loadSortedAlphabetZa() {
        notes = new ArrayList<>();
        Cursor cursor = noteDatabase.getNotesAlphabetZa();

        if (cursor.getCount() == 0)
            emptyMessageView.setVisibility(View.VISIBLE);
        else
            while (cursor.moveToNext()) {
                NoteItem note = noteDatabase.getNoteFromCursor(cursor);
                notes.add(note);
            }
        cursor.close();

        return notes;
    }


    /**
     * Orders notes by creation time parsed from "dd/MM/yyyy HH:mm:ss" text, newest first when
     * isNewToOld is true.
     */
    public static class NoteDateComparator implements Comparator<NoteItem> {
        boolean isNewToOld = true;

        public NoteDateComparator(boolean desc) {
            this.isNewToOld = desc;
        }

        @Override
        public int compare(NoteItem obj1, NoteItem obj2) {
            // Only the same object compares as 0 here; distinct notes with equal times still go
            // through parsing.
            if (obj1 == obj2) {
                return 0;
            }

            try {
                // A new parser is made for each note of each comparison; it uses the default
                // locale and time zone.
                Date objDate1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(obj1.getCreationDate());
                Date objDate2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(obj2.getCreationDate());

                if (isNewToOld) {
                    // Swapping the operands makes the later date come first, so newest-to-oldest
                    // order.
                    return objDate2.compareTo(objDate1);
                } else {
                    return objDate1.compareTo(objDate2);
                }
            } catch (ParseException pe) {
                // When either date fails to parse, the raw texts are compared ascending whatever
                // isNewToOld is; with day-first text, "02/..." sorts before "10/..." whatever the
                // month.
                pe.printStackTrace();
                // fallback to string comparison in case exception happens
                return obj1.getCreationDate().compareTo(obj2.getCreationDate());
            }
        }
    }

    /**
     * Marks the app as rated first so countAppUsage stops prompting. Ratings 4 or 5 open this
     * app's store page; 3 or lower opens the feedback path.
     */
    @Override
    public void onRated(int number, String title) {
        AppPreferences.setAppRated(true);

        if (number > 3) {
            SpeechUtils.openAppPage(this, getPackageName());
            return;
        }

        SpeechUtils.sendFeedback(this);
    }

    /**
     * Choosing later changes nothing; the launch counter was already reset to 0 when the dialog
     * was shown.
     */
    @Override
    public void onRatingLater() {

    }

    @Override
    public void onDialogDismissed() {

    }
}
