/*
 * A preference row whose widget area shows a bitmap thumbnail. It keeps the bitmap and the last
 * bound row view, so a thumbnail set before binding is applied in onBindView, and one set later
 * goes straight to the view.
 */
package com.quanotra.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quanotra.ladybug.R;

public class ImagePickerPreference extends Preference {

    private View contentView;
    private Bitmap thumbnail;
    
    public ImagePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setLayoutResource(R.layout.preference_holo);
        setWidgetLayoutResource(R.layout.pref_custombg);
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Only the latest bound view is kept, so the thumbnail follows the row when it is bound
        // again.
        contentView = view;
        updateThumbnail();
    }
    
    protected void setThumbnail(Bitmap bmp) {
        thumbnail = bmp;
        updateThumbnail();
    }
    
    private void updateThumbnail() {
        if (contentView != null) {
            ImageView thumbView = (ImageView) contentView.findViewById(R.id.bg_thumbnail);
            // A null thumbnail clears the image.
            thumbView.setImageBitmap(thumbnail);
        }
    }
}
