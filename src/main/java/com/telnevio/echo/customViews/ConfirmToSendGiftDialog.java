/*
 * Asks the user to confirm sending a sticker to an artist and reports the answer through an
 * optional listener: true from the confirm button, false from the close button or a plain dismiss.
 * The title is tinted so the artist name reads red and the text before it black. The sticker loads
 * from its URL, with a fallback drawable used as placeholder, on error or when there is no URL.
 */
package com.telnevio.echo.customViews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.R;

public class ConfirmToSendGiftDialog extends Dialog {

    public interface ConfirmToSendGiftDialogListener {
        void onDialogDismiss(boolean isConfirmed);
    }

    private Context mContext;
    private ConfirmToSendGiftDialogListener mListener;
    private String mArtistName;
    private String mStickerUrl;

    public ConfirmToSendGiftDialog(Context context, @NonNull String artistName, String stickerUrl, @Nullable ConfirmToSendGiftDialogListener listener) {
        super(context);
        mContext = context;
        mArtistName = artistName;
        mStickerUrl = stickerUrl;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_to_send_gift);
        try {
            // Colour 0 is fully transparent, removing the default window background; a
            // NullPointerException from a missing window is swallowed.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        } catch (NullPointerException e) {
        }

        setCancelable(true);

        // The current attributes are copied first, so only the width changes, to full screen.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(getWindow().getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wlp);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDialogDismiss(true);
                }
                // super.dismiss() skips the override below, so a confirm reports only true and no
                // following false.
                ConfirmToSendGiftDialog.super.dismiss();
            }
        });

        // The red span assumes exactly one character follows the name. For a 13-character title
        // "Send to Anna?" with a 4-letter name, black covers 0 to 7, which leaves out the space at
        // 7, and red covers 8 to 12, which is "Anna".
        String initialText = mContext.getString(R.string.dialog_confirm_to_send_gift_title).replace("$1%s", mArtistName);
        Spannable spannable = new SpannableString(initialText);
        spannable.setSpan(
                new ForegroundColorSpan(Color.BLACK),
                0,
                initialText.length() - mArtistName.length() - 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannable.setSpan(
                new ForegroundColorSpan(Color.RED),
                initialText.length() - mArtistName.length() - 1,
                initialText.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        ((TextView) findViewById(R.id.tvTitle)).setText(spannable);

        final ImageView ivSticker = (ImageView) findViewById(R.id.ivSticker);
        // Without a URL the fallback drawable is set directly; with one, Glide shows that drawable
        // while loading and on error, and the custom target puts the loaded bitmap on the view.
        if (mStickerUrl != null) {
            Glide.with(mContext)
                    .load(mStickerUrl)
                    .asBitmap()
                    .fitCenter()
                    .error(R.drawable.profile_preview)
                    .placeholder(R.drawable.profile_preview)
                    .into(new BitmapImageViewTarget(ivSticker) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            ivSticker.setImageBitmap(resource);
                        }
                    });
        } else {
            ivSticker.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.profile_preview));
        }
    }

    @Override
    public void dismiss() {
        if (mListener != null) {
            mListener.onDialogDismiss(false);
        }
        super.dismiss();
    }
}
