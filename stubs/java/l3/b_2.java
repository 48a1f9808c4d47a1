package l3;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the dynamic links SDK's entry point: c() is the shared instance, a() starts a
 * link builder, and b(Intent) reads the deep link an opened intent carries: the "link" query
 * parameter of the intent's data Uri when it has one, else the data Uri itself (null result when
 * the intent has no data).
 */
public class b_2 {
    private static final b_2 instance = new b_2();

    public static b_2 c() {
        return instance;
    }

    public a_2.c_2 a() {
        return new a_2.c_2();
    }

    public Task<c_2> b(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return Tasks.forResult(null);
        }
        String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Tasks.forResult(new c_2(link != null ? Uri.parse(link) : data));
    }
}
