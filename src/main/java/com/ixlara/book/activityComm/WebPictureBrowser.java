/*
 * Activity that shows one remote picture under a title bar. The title text comes from the "name"
 * extra, and the picture's address comes from the "path" extra; ImageStore fills the image view
 * from it. The title bar background, text colour and back-button images all come from the
 * CommonResource singleton. Clicking the back button finishes the activity.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.imageCache.ImageStore;
import com.ixlara.book.utils.CommonResource;

/**
 * Full-screen preview of a remote picture: extras "name" (the title) and "path" (the picture's web
 * address), shown through ImageStore.
 */
public class WebPictureBrowser extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field so onClick can tell the back button apart from other views by identity.
     */
    private ImageView iBackBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_picture_browser);

        View titleBar = findViewById(R.id.web_picture_titlebar);
        titleBar.setBackgroundDrawable(CommonResource.Instance().GetDrawable(0));
        TextView title = (TextView) findViewById(R.id.web_picture_title);
        title.setText(getIntent().getStringExtra("name"));
        title.setTextColor(CommonResource.Instance().iSkinColors[0]);
        iBackBtn = (ImageView) findViewById(R.id.web_picture_back);
        iBackBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(33, false));
        iBackBtn.setImageDrawable(CommonResource.Instance().GetDrawable(35, false));
        iBackBtn.setOnClickListener(this);

        ImageView picture = (ImageView) findViewById(R.id.web_picture_image);
        // The address reaches ImageStore only through this tag under R.id.iTagUrl, because the
        // call below passes just the view and a flag. So the tag must be set first.
        picture.setTag(R.id.iTagUrl, getIntent().getStringExtra("path"));
        ImageStore.Instance().SetImageViewBitmap(picture, false);
    }

    @Override
    public void onClick(View aView) {
        // This listener is registered only on the back button, so any other view reaching here is
        // ignored.
        if (aView == iBackBtn) {
            finish();
        }
    }
}
