package com.pelritix.citat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: the manifest's launcher activity under Robolectric, as the phone
 * would, then prints the ids and texts of the views that its first screen shows. The server is
 * the one that -Dcitat.url and -Dcitat.push.url point at. Run with -Dtest=Launcher (README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        System.out.println(launcher.activityInfo.name + " \"" + activity.getTitle() + "\" against " + System.getProperty("citat.url"));
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : "@id/" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\" hint=\"" + ((TextView) view).getHint() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
