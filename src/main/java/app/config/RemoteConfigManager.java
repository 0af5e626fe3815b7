/*
 * Keeps one shared config holder whose minimum fetch interval comes from a locally saved value,
 * and registers in-app defaults for the keys it reads. fetchConfig starts a fetch and registers a
 * RemoteConfigFetchListener built with this manager on the result. onFetchComplete marks the
 * remote config as loaded, saves the fetched interval only on success, and notifies the app in
 * both cases. Typed getters read values by key, either directly or through fixed key names.
 */
package app.config;

import androidx.annotation.NonNull;

import app.aim.core.util.Logger;
import app.aim.core.util.ConfigStore;
import c.e.b.f0.m;
import c.e.b.f0.t;

import com.eballtool.aimexpert.MainApp;
import com.eballtool.aimexpert.R;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RemoteConfigManager {

    public static final String TAG = "RemoteConfig";

    /**
     * Volatile is required by the double-checked locking in getInstance, so other threads never
     * see a partly built manager.
     */
    public static volatile RemoteConfigManager instance;
    public static boolean update = true;
    public m config;

    public RemoteConfigManager() {
        config = m.j();
        // The first run falls back to TimeUnit.HOURS.toSeconds(1) = 3600 seconds. Later runs use
        // the interval that onFetchComplete saved after a successful fetch.
        long cacheExpiration = ConfigStore.getLong("minimum_fetch_interval_in_seconds",
                TimeUnit.HOURS.toSeconds(1));
        t configSettings = new t.b()
                .b(cacheExpiration)
                .a();
        config.b(configSettings);
        // Defaults are registered after the settings. setDefaults reads string resources through
        // MainApp.getInstance(), so the app instance must exist before the first getInstance call.
        setDefaults();
    }

    /**
     * 获取RemoteConfigManager
     */
    public static RemoteConfigManager getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check,
        // inside the lock, stops two racing threads from each building a manager.
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }
    private void setDefaults() {
        Map<String,Object> defaults = new HashMap<>();
        defaults.put("minimum_fetch_interval_in_seconds", 3600L);

        defaults.put("reward_btn_text",
                MainApp.getInstance().getString(R.string.reward_btn_text));
        // 15 * 60 * 1000 = 900000 ms, which is 15 minutes. The next line gives 2 * 60 * 1000 =
        // 120000 ms, which is 2 minutes.
        defaults.put("reward_valid_period", 15 * 60 * 1000L);
        defaults.put("reward_invalid_remind_duration", 2 * 60 * 1000L);
        defaults.put("support_reward_video", true);

        defaults.put("reward_ad_quota", 4);
        defaults.put("reward_ad_id", "YOUR_REWARD_AD_UNIT_ID");
        defaults.put("reward_ad_second_id", "YOUR_REWARD_AD_SECOND_UNIT_ID");
        defaults.put("reward_no_ad_progress", 30);

        // 高级会员
        defaults.put("premium_button_text",
                MainApp.getInstance().getString(R.string.premium_button_text));
        defaults.put("premium_game_button_text",
                MainApp.getInstance().getString(R.string.premium_game_button_text));
        defaults.put("premium_description",
                MainApp.getInstance().getString(R.string.premium_description));
        defaults.put("premium_game_description",
                MainApp.getInstance().getString(R.string.premium_game_description));
        defaults.put("premium_subs_id", "aimexpert_year");
        defaults.put("premium_game_subs_id", "aimexpert_month");

        // 高级会员(一次性)
        defaults.put("premium_onetime_text",
                MainApp.getInstance().getString(R.string.premium_onetime_text));
        defaults.put("premium_onetime_description",
                MainApp.getInstance().getString(R.string.premium_onetime_description));
        defaults.put("premium_onetime_id", "aimexpert_onetime");
        // 高级会员(订阅)
        String subsCheckIdList = "aimexpert_year/aimexpert_month/"
                + "aimexpert_month_40off/aimexpert_year_40off";
        defaults.put("premium_subs_checkidlist", subsCheckIdList);

        defaults.put("premium_pay_type", 1);

        // 画线的宽度
        defaults.put("line_width", 2);
        defaults.put("lulu_ischeck", true);
        defaults.put("lulu_checknum", 3L);
        defaults.put("lulu_tiptext", MainApp.getInstance().getString(R.string.lulu_volume_tip));
        defaults.put("enable_rewarded_user_vote", false);

        // 谷歌广告
        defaults.put("ads_engine", "AdMob");

        // 引导动画
        defaults.put("overlay_guide_transparent", true);
        defaults.put("overlay_guide_black_mask", true);
        // 提示文字
        String tipText = MainApp.getInstance().getString(R.string.overlay_mask_title);
        defaults.put("tip_title", tipText);
        tipText = MainApp.getInstance().getString(R.string.overlay_mask_content);
        defaults.put("tip_content", tipText);
        tipText = MainApp.getInstance().getString(R.string.overlay_mask_submit);
        defaults.put("tip_btn_text", tipText);
        // 最小版本号
        defaults.put("tip_min_vcode", 0);
        // 最大版本号
        defaults.put("tip_max_vcode", (1 << 24) -1);
        // 是否开启新3line
        defaults.put("switch_new_3line", true);

        // All defaults are handed over in one call, after the map is complete.
        config.a(defaults);

    }

    /**
     * This is a fixed 10 and is not read from the config.
     */
    public static int getFetchRetryCount() {
        return 10;
    }
    
    /**
     * 尝试从远程获取配置
     */
    public void fetchConfig() {
        config.e().addOnCompleteListener(new RemoteConfigFetchListener(this));
    }

    public void onFetchComplete(Task task) {

        // The loaded flag is set before the outcome is checked, so it is true after a failed fetch
        // as well.
        MainApp.getInstance().getAppState().setRemoteConfigLoaded(true);

        if (task.isSuccessful()) {
            Logger.log(TAG, "获取远程firebase参数成功");
            // The value is saved so the next constructor run can use it as the fetch interval.
            ConfigStore.putLong("minimum_fetch_interval_in_seconds",
                    getLong("minimum_fetch_interval_in_seconds"));
            MainApp.getInstance().onRemoteConfigLoaded();

        } else {
            Logger.log(TAG, "获取远程firebase参数失败");
            MainApp.getInstance().onRemoteConfigLoaded();
        }
    }

    public boolean getBoolean(@NonNull String key) {
        return config.a(key);
    }

    public long getLong(@NonNull String key) {
        return config.e(key);
    }

    public String getString(@NonNull String key) {
        return config.f(key);
    }

    /**
     * 打赏有效期
     */
    public long getRewardValidPeriod() {
        return config.e("reward_valid_period");
    }

    /**
     * 打赏广告ID
     */
    public String getRewardAdId() {
        return config.f("reward_ad_id");
    }

    /**
     * 打赏广告ID-备用
     */
    public String getRewardAdSecondId() {
        return config.f("reward_ad_second_id");
    }

    /**
     * 高级会员(订阅:会员/游戏)
     */
    public String getSubsId(boolean premium) {
        // With defaults, true gives "aimexpert_year" and false gives "aimexpert_month".
        return premium ? config.f("premium_subs_id")
                : config.f("premium_game_subs_id");
    }

    public List<String> getCheckIdList() {
        String checkidlist = config.f("premium_subs_checkidlist");
        // The default string splits into aimexpert_year, aimexpert_month, aimexpert_month_40off
        // and aimexpert_year_40off. Arrays.asList returns a fixed-size list, so add or remove
        // throws UnsupportedOperationException.
        return Arrays.asList(checkidlist.split("/"));
    }

    /**
     * 是否启用新3line(defaule:true)
     */
    public boolean isNew3LineEnabled() {
        return config.a("switch_new_3line");
    }

    /**
     * Whether the settings panel offers the vip button to a user without vip.
     */
    public boolean isVipButtonEnabled() {
        // The button check reads the key "support_reward_video", whose default is true.
        return config.a("support_reward_video");
    }

    public boolean isNotificationRestartEnabled() {
        return config.a("switch_notification_restart");
    }

}
