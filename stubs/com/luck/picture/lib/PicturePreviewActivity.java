/*
 * Part of the PictureSelector 2.x stand-in: the full-screen preview behind openExternalPreview /
 * externalPicturePreview. A ViewPager of the pictures (local files or URLs, loaded with Glide),
 * starting at the given position, with "n/total" at the top; a tap closes it. Uses the theme given
 * by themeStyle when set.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PicturePreviewActivity extends Activity {
    private List<LocalMedia> medias;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(PictureConfig.EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        medias = getIntent().getParcelableArrayListExtra(PictureConfig.EXTRA_PREVIEW_SELECT_LIST);
        if (medias == null) medias = new ArrayList<>();
        int position = Math.max(0, Math.min(getIntent().getIntExtra(PictureConfig.EXTRA_POSITION, 0), medias.size() - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setTextSize(16);
        title.setPadding(0, 24, 0, 24);
        root.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                // Each page is a plain ImageView with no pinch zoom, unlike the external preview
                // of PictureSelector 2.x, whose pages are zoomable photo views.
                ImageView image = new ImageView(PicturePreviewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image, new ViewGroup.LayoutParams(-1, -1));
                LocalMedia media = medias.get(index);
                String path = media.isCompressed() && media.getCompressPath() != null ? media.getCompressPath()
                        : media.isCut() && media.getCutPath() != null ? media.getCutPath() : media.getPath();
                Glide.with(PicturePreviewActivity.this).load(path).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                showTitle(index);
            }
        });
        pager.setCurrentItem(position, false);
        showTitle(position);
    }

    private void showTitle(int index) {
        title.setText((index + 1) + "/" + medias.size());
    }
}
