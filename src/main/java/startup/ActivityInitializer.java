package startup;

import android.app.Activity;

import com.evromex.rumblestars.PermissionChecker;

/**
 * Activity start-up that SmashActivity.onCreate runs once its managers exist.
 */
public class ActivityInitializer {
    /**
     * Makes the activity the one that permission checks with a null activity use.
     */
    public static void initialize(Activity activity) {
        PermissionChecker.init(activity);
    }
}
