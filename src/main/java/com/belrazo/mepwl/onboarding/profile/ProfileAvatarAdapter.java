/*
 * Backs a RecyclerView with a single square avatar item, which shows either a default drawable or
 * a picture decoded from a custom file path. Setting the path rebinds the item and reports
 * position 0 as selected. A tap on the item reports its position and view to the listener.
 */
package com.belrazo.mepwl.onboarding.profile;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.mepwl.R;

/**
 * The avatar choice of the profile page: one item, the user's own picture (the default avatar
 * until a custom picture is set). Tapping it tells the listener.
 */
public class ProfileAvatarAdapter extends RecyclerView.Adapter<ProfileAvatarAdapter.AvatarHolder> {

    public interface AvatarSelectionListener {
        void onAvatarClick(int position, View view);

        void onAvatarSelected(int position);
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        AvatarHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    /**
     * Null or empty means the default avatar drawable is shown.
     */
    private String customAvatarPath;
    private AvatarSelectionListener listener;

    public void setAvatarSelectionListener(AvatarSelectionListener listener) {
        this.listener = listener;
    }

    public String getCustomAvatarPath() {
        return customAvatarPath;
    }

    public void setCustomAvatarPath(String path) {
        customAvatarPath = path;
        // Rebinding makes the single item redraw with the new picture. The listener then hears
        // position 0, the only position there is.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onAvatarSelected(0);
        }
    }

    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 72 dp converted to pixels and rounded, for example 144 px at density 2.0. The same value
        // is used for both width and height.
        int size = Math.round(72 * parent.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new AvatarHolder(image);
    }

    @Override
    public void onBindViewHolder(final AvatarHolder holder, int position) {
        if (TextUtils.isEmpty(customAvatarPath)) {
            holder.image.setImageResource(R.drawable.user_default_avatar);
        } else {
            // The file is decoded again from disk on every bind of the item.
            holder.image.setImageBitmap(BitmapFactory.decodeFile(customAvatarPath));
        }
        holder.image.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time rather than captured at bind, so it matches
                // the holder's current place; it is NO_POSITION (-1) while the item is being
                // removed.
                listener.onAvatarClick(holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one item, so position 0 is the only index the listener can receive.
        return 1;
    }
}
