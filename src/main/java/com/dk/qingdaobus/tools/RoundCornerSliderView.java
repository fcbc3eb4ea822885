/*
 * Builds each slide from the slider library's default layout and rounds its image by clipping the
 * ImageView to an outline.
 */
package com.dk.qingdaobus.tools;

import android.content.Context;
import android.graphics.Outline;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.daimajia.slider.library.R;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * A slide of the image slider that shows its image with rounded corners.
 */
public class RoundCornerSliderView extends BaseSliderView {

    public RoundCornerSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_default, null);
        ImageView target = v.findViewById(R.id.daimajia_slider_image);
        // 8 dp in pixels; at density 3 that is 24 px.
        final float radius = 8 * getContext().getResources().getDisplayMetrics().density;
        target.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The size is read when the outline is asked for, so the rounding follows the
                // image's laid-out size.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without clipping, the outline only shapes the shadow and the image keeps square corners.
        target.setClipToOutline(true);
        bindEventAndShow(v, target);
        return v;
    }
}
