/*
 * Builds a settings screen from its layout: child views whose resource entry names start with
 * "settings2_item_" become items, and the rest of the name is the item id used to look up the
 * title, the value text, the click behaviour and the child screen to open. Subclasses customise it
 * through the protected hook methods, which by default do nothing, and must call initActivity.
 * That method sets the content and title, configures the action bar, registers the instance in G,
 * wires every item and then follows an optional dotted path extra. A tapped item is either
 * consumed by handleActionForId or opens a child activity, passing it layout, title and path
 * extras. The child's result then decides whether the app exits or this screen closes itself. The
 * class also supplies the shared settings options menu and the static contactUs and reviewUs
 * helpers.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Other settings screens in this package are opened from it through intent extras carrying
 * resource ids rather than names.
 */
public class Settings2BaseActivity extends AppActivity {

    private static final String TAG = Settings2BaseActivity.class.getSimpleName();

    /**
     * Carries the layout resource id for the launched screen. initActivity reads it only when its
     * defaultLayoutId argument is 0.
     */
    protected static final String INTENT_EXTRA_LAYOUT = "layout";

    /**
     * Carries a dotted chain of item ids such as "a.b.c". The receiving screen opens "a" itself
     * and forwards "b.c" to that child.
     */
    public static final String INTENT_EXTRA_PATH = "path";

    /**
     * Set by processPath when a non-empty path arrives. onActivityResult then goes back
     * automatically once the child returns, so intermediate screens opened only to forward a path
     * do not stay on the stack.
     */
    private boolean runInPathMode = false;

    /**
     * Carries a string resource id, used by initActivity only when its defaultTitleId argument is
     * 0.
     */
    protected static final String INTENT_EXTRA_TITLE = "title";

    /**
     * Returning true consumes a tap or a path segment. False makes the caller fall back to
     * launchActivityForId.
     */
    protected boolean handleActionForId(String id) {
        return false;
    }

    /**
     * A non-null result replaces the item id in the layout name "settings2_<name>_activity" built
     * by launchActivityForId.
     */
    protected String getLayoutNameForId(String id) {
        return null;
    }

    /**
     * Receives the already resolved title string, not a resource id. It is used both when items
     * are first wired and by refreshItems, so overriding it lets titles reflect current state.
     */
    protected String processTextForId(String textId, String itemId) {
        return textId;
    }

    /**
     * The result is written into the item's settings2_item_tv_text2 view, when the item has one.
     */
    protected String getInfoForId(String id) {
        return null;
    }

    /**
     * Called right after the value text is set, so a subclass can attach behaviour to that value
     * view.
     */
    protected void clickInfo(String id, View view) {
    }

    /**
     * A non-null result skips the resource-based class lookup in launchActivityForId.
     */
    protected Class<?> getActivityClassForId(String id) {
        return null;
    }

    /**
     * The class is resolved in three steps: the getActivityClassForId hook, then a string resource
     * "settings2_item_activity_<id>" holding a fully qualified class name, then
     * Settings2DefaultActivity when no such resource exists. A name that does not resolve to a
     * class is only logged.
     */
    private void launchActivityForId(final String id, final String path) {
        Class<?> activityClass = this.getActivityClassForId(id);
        if (activityClass == null) {
            // getIdentifier returns 0 when the resource does not exist, hence the > 0 test.
            int activtyClassNameId = this.getResources().getIdentifier("settings2_item_activity_" + id, "string", this.getPackageName());
            if (activtyClassNameId > 0) {
                String activityClassName = this.getString(activtyClassNameId);
                try {
                    activityClass = Class.forName(activityClassName);
                } catch (ClassNotFoundException e) {
                    Logger.getLogger().e(TAG, "Activity class not found", e);
                }
            } else {
                activityClass = Settings2DefaultActivity.class;
            }
        }

        Intent intent = new Intent(this, activityClass);

        // Clear the stored new intent
        G.set("new_intent", null);

        Bundle bundle = new Bundle();
        String layoutName = this.getLayoutNameForId(id);
        // For id "user" with no layout hook this looks up "settings2_user_activity". If the hook
        // returns "profile", it looks up "settings2_profile_activity". A missing layout yields 0.
        int layoutId = this.getResources().getIdentifier("settings2_" + (layoutName != null ? layoutName : id) + "_activity", "layout", this.getPackageName());
        bundle.putInt(INTENT_EXTRA_LAYOUT, layoutId);
        // The title id is 0 when "settings2_item_title_<id>" is absent; the child then depends on
        // its own defaultTitleId.
        bundle.putInt(INTENT_EXTRA_TITLE, this.getResources().getIdentifier("settings2_item_title_" + id, "string", this.getPackageName()));
        if (path != null) bundle.putString(INTENT_EXTRA_PATH, path);
        intent.putExtras(bundle);
        // Request code 0 is the value onActivityResult checks to decide on exiting the
        // application.
        startActivityForResult(intent, 0);
        AnimationTool.leftTransitionAnimation(this);
    }

    /**
     * Re-applies titles through processTextForId after a state change. Unlike initItems, it only
     * visits direct children of settings2_root_view and does not descend into section containers.
     */
    protected void refreshItems() {
        ViewGroup root = (ViewGroup) findViewById(R.id.settings2_root_view);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);

            String resourceName = getResources().getResourceEntryName(v.getId());
            String prefix = "settings2_item_";

            if (resourceName.startsWith(prefix)) {
                String itemId = resourceName.substring(prefix.length());

                TextView txt = (TextView) v.findViewById(R.id.settings2_item_tv_text);
                int titleId = this.getResources().getIdentifier("settings2_item_title_" + itemId, "string", this.getPackageName());
                txt.setText(processTextForId(this.getString(titleId), itemId));
            }
        }
    }

    /**
     * Parses a string tag such as "isHeader:true compact:false" into {isHeader=true,
     * compact=false}. A null or non-string tag yields an empty map, and a repeated key keeps its
     * last value.
     */
    private Map<String, Boolean> getFlags(View view) {
        Map<String, Boolean> flags = new HashMap<String, Boolean>();
        if (view.getTag() != null && view.getTag() instanceof String) {
            Pattern p = Pattern.compile("(\\w+):(true|false)", 0);
            Matcher m = p.matcher((String) view.getTag());
            while (m.find()) {
                flags.put(m.group(1), Boolean.parseBoolean(m.group(2)));
            }
            Logger.getLogger().d(TAG, "Flags: " + flags);
        }
        return flags;
    }

    private boolean isHeader(View view) {
        Map<String, Boolean> flags = getFlags(view);
        // The containsKey test keeps the unboxing of get from running on a missing flag.
        return flags.containsKey("isHeader") && flags.get("isHeader");
    }

    /**
     * An optional post processor is instantiated from the class name in the
     * "settings2_item_post_processor" string resource, so it needs a public no-argument
     * constructor. Any failure is logged and items are still wired, only without post processing.
     */
    private void initItems() {
        Settings2IItemProstProcessor itemPostProcessor = null;
        int itemPostProcessorClassId = this.getResources().getIdentifier("settings2_item_post_processor", "string", this.getPackageName());
        if (itemPostProcessorClassId > 0) {
            String itemPostProcessorClassName = this.getString(itemPostProcessorClassId);

            try {
                itemPostProcessor = (Settings2IItemProstProcessor) Class.forName(itemPostProcessorClassName).newInstance();
                Logger.getLogger().d(TAG, "Succesfully instanciate " + itemPostProcessorClassName + " item post processor");
            } catch (Exception e) {
                Logger.getLogger().e(TAG, itemPostProcessorClassName + " item post processor instantiation failure", e);
            }
        }

        ViewGroup container = (ViewGroup) findViewById(R.id.settings2_root_view);
        // A root with a single child is taken to hold a grouped layout, so the inner
        // settings2_root_linear becomes the container.
        if (container.getChildCount() == 1) {
            //this is the case of group container (section 1..)
            container = (ViewGroup) findViewById(R.id.settings2_root_linear);
        }

        // Items may sit directly in the container or one level down inside a child named
        // settings2_root_linear. Children without an id are skipped because getResourceEntryName
        // needs a valid id.
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v.getId() != View.NO_ID) {
                String resourceName = getResources().getResourceEntryName(v.getId());

                final String prefix = "settings2_item_";

                if (resourceName.startsWith(prefix)) {
                    final String itemId = resourceName.substring(prefix.length());
                    processItem(itemId, v, container, i, itemPostProcessor);
                } else if (resourceName.compareTo("settings2_root_linear") == 0) {
                    //section container

                    ViewGroup sectionContainer = (ViewGroup) container.getChildAt(i);
                    for (int j = 0; j < sectionContainer.getChildCount(); j++) {
                        View sectionChild = sectionContainer.getChildAt(j);
                        if (sectionChild.getId() != View.NO_ID) {
                            String sectionResourceName = getResources().getResourceEntryName(sectionChild.getId());
                            if (sectionResourceName.startsWith(prefix)) {
                                final String itemId = sectionResourceName.substring(prefix.length());

                                processItem(itemId, sectionChild, sectionContainer, j, itemPostProcessor);
                            }
                        }
                    }
                }
            }
        }

        //FIRST LOOP FIELD FOCUS ON ROOT CHILD GROUP
        breakable:
        for (int i = 0; i < container.getChildCount(); i++) {
            // Accessibility focus goes to the first focusable direct child. Failing that, it goes
            // to the first focusable child inside a non-focusable child, which the cast requires
            // to be a ViewGroup.
            View v = container.getChildAt(i);
            if (v != null) {
                if (v.isFocusable()) {
                    AccessibilityHelper.selectItem(v);
                    break;
                } else {
                    //loop into root child group
                    boolean breaked = false;
                    ViewGroup root_child_group = (ViewGroup) container.getChildAt(i);
                    if (root_child_group != null) {
                        for (int j = 0; j < root_child_group.getChildCount(); j++) {
                            View v2 = root_child_group.getChildAt(j);
                            if (v2 != null && v2.isFocusable()) {
                                //field focus on this activity
                                AccessibilityHelper.selectItem(v2);
                                breaked = true;
                                break;
                            }
                        }
                    }
                    // The label lets the inner match also end the outer loop; a plain break here
                    // would only leave the inner one.
                    if (breaked) break breakable;
                }
            }
        }
    }

    /**
     * i is the view's position within container and is used to inspect its neighbours when
     * deciding section edges.
     */
    private void processItem(final String itemId, View view, ViewGroup container, int i, Settings2IItemProstProcessor itemPostProcessor) {
        Logger.getLogger().d(TAG, "Init item: " + itemId);

        TextView txt = (TextView) view.findViewById(R.id.settings2_item_tv_text);
        int titleId = this.getResources().getIdentifier("settings2_item_title_" + itemId, "string", this.getPackageName());
        // The title comes from the string resource "settings2_item_title_<id>" and then passes
        // through the processTextForId hook.
        txt.setText(processTextForId(this.getString(titleId), itemId));

        LinearLayout separatorView = (LinearLayout) view.findViewById(R.id.settings_item_separator);

        // The value view is optional, so items without settings2_item_tv_text2 skip both
        // getInfoForId and clickInfo.
        TextView txtValue = (TextView) view.findViewById(R.id.settings2_item_tv_text2);
        if (txtValue != null) {
            String info = this.getInfoForId(itemId);
            txtValue.setText(info);

            this.clickInfo(itemId, txtValue);
        }

        // Headers get no click listener, and the post processor receives them through a separate
        // callback.
        boolean isHeader = isHeader(view);

        if (!isHeader) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The hook runs on every tap, so a subclass can intercept an item before any
                    // child activity is opened.
                    if (!handleActionForId(itemId)) {
                        launchActivityForId(itemId, null);
                    }
                }
            });
        } else {
            Logger.getLogger().d(TAG, "Header detected => non clickable");
        }

        if (itemPostProcessor != null) {
            if (isHeader) {
                itemPostProcessor.processHeader(this, itemId, view);
            } else {
                // For children [header, A, B, header, C], A is top only because its predecessor is
                // a header, and B is bottom only because its successor is a header. C is both: it
                // is last, and its predecessor is a header.
                final boolean isTopOfSection = i == 0 || isHeader(container.getChildAt(i - 1));
                final boolean isBottomOfSection = i == container.getChildCount() - 1 || isHeader(container.getChildAt(i + 1));
                itemPostProcessor.processItem(this, itemId, view, isTopOfSection, isBottomOfSection);
                // The separator line is hidden for the last item of each section.
                if (isBottomOfSection && !isHeader(container.getChildAt(i))) separatorView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For path "notify.sound", "notify" is handled here and "sound" goes to the child. For
     * "notify", the child gets no path. Only the first dot splits the path, so deeper segments
     * travel on unchanged.
     */
    private void processPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            this.runInPathMode = true;
            Logger.getLogger().d(TAG, "Run in pathMode: " + path);
            int idx = path.indexOf(".");
            String itemId = idx != -1 ? path.substring(0, idx) : path;
            if (!this.handleActionForId(itemId)) {
                this.launchActivityForId(itemId, idx != -1 ? path.substring(idx + 1) : null);
            }
        }
    }

    /**
     * A zero defaultLayoutId or defaultTitleId means the value is taken from the intent extras.
     * Items are wired before the path is followed, so hooks called from processPath see the
     * initialised screen.
     */
    protected void initActivity(boolean useTitle, int defaultTitleId, int defaultLayoutId) {
        // Getting info
        Bundle infobunble = getIntent().getExtras();

        // Set the content from the given layout, else from the layout passed in the intent
        setContentView(defaultLayoutId == 0 ? infobunble.getInt(INTENT_EXTRA_LAYOUT) : defaultLayoutId);

        if (useTitle) {
            // Set the title
            setTitle(defaultTitleId == 0 ? infobunble.getInt(INTENT_EXTRA_TITLE) : defaultTitleId);
        }

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Stores this instance in the global G map under its class name.
        G.set(getClass().getName(), this);

        // Init all items
        this.initItems();

        if (infobunble != null) {
            this.processPath(infobunble.getString(INTENT_EXTRA_PATH));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child finishing with RESULT_OK makes this screen call finishApp(false).
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Exit the application
            finishApp(false);
        }
        // In path mode this screen exists only to forward the path, so it closes itself after the
        // child returns, whatever the result.
        if (this.runInPathMode) {
            Logger.getLogger().d(TAG, "Running in path mode => auto exiting");
            this.onBackPressed();
        }
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_settings_activity;
    }

    /**
     * Each optional menu entry is hidden by a project boolean resource. Items are both disabled
     * and made invisible, so they cannot be triggered.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isDisplayed = super.onCreateOptionsMenu(menu);

        // Enable or disable if specific menus have to be displayed
        if (!getResources().getBoolean(R.bool.specific_project_legal_policies_actived)) {
            MenuItem menuLegalPolicies = menu.findItem(R.id.settings_legal_policies);
            menuLegalPolicies.setEnabled(false);
            menuLegalPolicies.setVisible(false);
        }
        if (!getResources().getBoolean(R.bool.specific_project_picture_maps_actived)) {
            MenuItem menuMaps = menu.findItem(R.id.settings_maps);
            menuMaps.setEnabled(false);
            menuMaps.setVisible(false);
        }
        if (!getResources().getBoolean(R.bool.specific_project_text_to_speech_actived)) {
            MenuItem menuSpeech = menu.findItem(R.id.settings_speech);
            menuSpeech.setEnabled(false);
            menuSpeech.setVisible(false);
        }
        if (!getResources().getBoolean(R.bool.specific_project_login_actived)) {
            MenuItem menuUser = menu.findItem(R.id.settings_user);
            menuUser.setEnabled(false);
            menuUser.setVisible(false);
        }
        if (!getResources().getBoolean(R.bool.specific_project_price_actived)) {
            MenuItem menuPrice = menu.findItem(R.id.settings_price);
            menuPrice.setEnabled(false);
            menuPrice.setVisible(false);
        }
        return isDisplayed;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When the three-dots entry is hidden, the superclass preparation is skipped and false is
        // returned.
        boolean handled = false;
        // The three-dots is hidden when configured so
        if (G.app.getResources().getBoolean(R.bool.hide_three_dots_settings)) {
            MenuItem settingsItem = menu.findItem(R.id.more_overflow_item);
            settingsItem.setVisible(false);
        } else {
            handled = super.onPrepareOptionsMenu(menu);
        }

        return handled;
    }

    /**
     * Every listed id, including refresh, which does nothing, reports the event as handled.
     * Unknown ids are passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int itemId = item.getItemId();
        if (itemId == R.id.menu_exit_application) {
            // Exit
            finishApp();
        } else if (itemId == R.id.settings_journey) {
            // Settings Criteria
            IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
        } else if (itemId == R.id.settings_information) {
            // Settings Criteria
            IntentUtils.callExplicitIntent(this, SettingsInformationActivity.class);
        } else if (itemId == R.id.settings_notification) {
            // Settings Criteria
            IntentUtils.callExplicitIntent(this, SettingsNotificationActivity.class);
        } else if (itemId == R.id.settings_user) {
            // Settings Criteria
            IntentUtils.callExplicitIntent(this, SettingsUserProfileActivity.class);
        } else if (itemId == R.id.settings_price) {
            // Settings Criteria
            IntentUtils.callExplicitIntent(this, SettingsPriceActivity.class);
        } else if (itemId == R.id.settings_opinion) {
            // Review the application
            reviewUs(this);
        } else if (itemId == R.id.settings_contact) {
            // Contact the support
            contactUs(this);
        } else if (itemId == R.id.settings_maps) {
            // Offline maps
            if (getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json))
                IntentUtils.callExplicitIntent(this, SettingsMapsWithJSONActivity.class);
            else
                IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);
        } else if (itemId == R.id.settings_speech) {
            // TTS parameters
            IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);

        } else if (itemId == R.id.settings_legal_policies) {
            // Legal policies
            Legend.show(this, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");

        } else if (itemId == R.id.share) {
            // Share the page as an image
            Sharer.shareViewAsImage(this, this.findViewById(android.R.id.content).getRootView(),
                    this.getString(R.string.share_standard_subject),
                    this.getString(R.string.share_standard_message));

        } else if (itemId == R.id.refresh) {
            // Consumed without any action
        } else if (itemId == R.id.settings) {
            IntentUtils.callExplicitIntent(this, SettingsActivity.class);
        } else if (itemId == R.id.welcome_screen) {
            // The activity stack tracked by the app is cleared before the home screen is started.
            G.app.clearAllActivities();
            IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * @return true if a user is logged in in the settings as well as in the system
     */
    protected boolean isUserLoggedIn() {
        boolean isLogged = true;
        final oUser user = G.app.getUser_2();
        if (user == null) {
            isLogged = false;
        } else {
            // A user counts as logged in only with a non-empty mail and positive getAbnId and
            // getAdd values; any of them failing gives false.
            if (user.getMail().length() > 0 && user.getAbnId() > 0 && user.getAdd() > 0) {
                isLogged = true;
            } else {
                isLogged = false;
            }

        }
        return isLogged;
    }

    /**
     * Open the contact web page, the mail chooser or the contact activity depending on the configuration
     */
    public static void contactUs(Activity activity) {
        // The web contact flag is checked first. Without it, the listen flag chooses between the
        // mail chooser when false and SettingsContactActivity when true.
        if (G.app.getResources().getBoolean(R.bool.specific_project_use_web_contact_page)) {
            String pageUrl = WsUrl.getContact();
            Intent i = Tools.createIntentByPackage(activity, WebPageActivity.class);
            // The extra key is the literal string "WebPageActivity.EXTRA_WEB_URL", which the web
            // page activity must read under the same name.
            i.putExtra("WebPageActivity.EXTRA_WEB_URL", pageUrl);
            activity.startActivity(i);
            AnimationTool.leftTransitionAnimation(activity);
        } else {
            if (!G.app.getResources().getBoolean(R.bool.specific_project_listen_actived)) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("message/rfc822");
                // Builds "mailto:<address>?subject=<subject>", with the subject percent-encoded by
                // Uri.encode so spaces and reserved characters survive.
                intent.setData(Uri.parse("mailto:"
                        + activity.getString(R.string.settings_contact_us_email)
                        + "?subject="
                        + Uri.encode(activity.getString(R.string.settings_contact_us_subject))));
                activity.startActivity(Intent.createChooser(intent, activity
                        .getString(R.string.settings_feedback_activity_contact)));
            } else {
                // Send message
                IntentUtils.callExplicitIntent(activity, SettingsContactActivity.class);
            }
        }

    }

    /**
     * Open the application's review page if an activity can handle it
     */
    public static void reviewUs(Context context) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(context.getString(R.string.evaluate_application)));
        // check the intent is queriable
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(goToMarket, 0);
        if (list.size() > 0) {
            context.startActivity(goToMarket);
        } else {
            Logger.getLogger().d(TAG, "No activity handling URL: " + context.getString(R.string.evaluate_application));
        }
    }
}
