/*
 * Shows a long custom toast with the launcher icon and a message, 200 dp above the bottom edge.
 * The last toast is kept in a static field, so each new one cancels the previous one instead of
 * waiting in the queue behind it.
 */
package com.fenrelor.snapdownloader.app.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrelor.snapdownloader.R;

public final class ToastUtils {

    private static Toast currentToast;

    public static void showToast(Context context, CharSequence msg) {
        // Inflated without a parent because the toast hosts the view itself.
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_my_toast, null);

        ImageView img = layout.findViewById(R.id.toast_image);
        img.setImageResource(R.mipmap.ic_launcher);

        TextView text = layout.findViewById(R.id.toast_text);
        text.setText(msg);

        if (currentToast != null) {
            currentToast.cancel();
        }

        currentToast = new Toast(context);
        currentToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DimensionUtils.dpToPx(200));
        currentToast.setDuration(Toast.LENGTH_LONG);
        currentToast.setView(layout);
        currentToast.show();
    }

}
