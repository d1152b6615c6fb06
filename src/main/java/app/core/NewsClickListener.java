package app.core;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** The status page's news line: 3 opens the news' link, 4 the app's store page for the update. */
public final class NewsClickListener implements View.OnClickListener {
    private final int action;

    public NewsClickListener(int action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // Any action other than 3 opens the store page, not just 4.
        String url = action == 3 ? UpdateInfoProvider.get().actionUrl
                : "market://details?id=" + view.getContext().getPackageName();
        // Throws ActivityNotFoundException if no installed app handles the URL.
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
