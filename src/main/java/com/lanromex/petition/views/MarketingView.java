/*
 * Shows a list of bitmaps as swipeable pages: setImageBitmaps installs a new adapter over the
 * given list, which creates one fitted ImageView per page when the pager asks for it and removes
 * that view when the pager drops the page.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * A marketing slide show: one page per slide image, swiped through.
 */
public class MarketingView extends ViewPager {

    public MarketingView(Context context) {
        super(context);
    }

    public MarketingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmaps(final List<Bitmap> slides) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count follows the list passed in, which the adapter keeps by reference
                // rather than copying.
                return slides.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page object, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView slide = new ImageView(getContext());
                slide.setScaleType(ImageView.ScaleType.FIT_CENTER);
                slide.setImageBitmap(slides.get(position));
                container.addView(slide);
                return slide;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
