/*
 * Lists the channel choices in a RecyclerView with checkmark selection. Each row is bound from a
 * ChannelItem: the type-0 row shows the branding logo and the current user's organization name,
 * and every other type shows its own icon and title resources. The constructor creates one
 * SelectionHelper, set to checkable and single choice, and every view holder shares it. Row taps
 * go to the listener held by each holder. selectAll switches every item's enabled flag and
 * remembers which types were already disabled, so re-enabling leaves them disabled.
 */
package com.belrazo.mepsdk.social;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.common.branding.BrandingManager;
import com.belrazo.binder.common.theme.ThemeManager;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.files.SelectableViewHolder;
import com.belrazo.binder.ui.files.SelectionHelper;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    /**
     * Called with a row's item only when the tapped row was not already selected.
     */
    interface OnChannelClickListener {
        void onChannelSelected(ChannelItem channel);
    }

    /**
     * Holds one row: icon and title resource ids, which bind reads only for types other than 0; a
     * type code that callers pass on; and an enabled flag that only selectAll changes after
     * construction.
     */
    static class ChannelItem {
        public int titleRes;
        public int iconRes;
        public int type;
        private boolean enabled;

        ChannelItem(int iconRes, int titleRes, int type, boolean enabled) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.type = type;
            this.enabled = enabled;
        }
    }

    /**
     * The list is owned here, but it holds the caller's ChannelItem objects, so changes selectAll
     * makes to their enabled flags show through to the caller.
     */
    private List<ChannelItem> items;
    /**
     * One selection state shared by every holder, so a tap on one row can change the checked state
     * of the others.
     */
    private SelectionHelper selectionState;
    /**
     * Each holder copies this value when it is created, so a later setListener call does not reach
     * holders that already exist.
     */
    private OnChannelClickListener listener;
    /**
     * Types that were already disabled at the last recording selectAll(false); selectAll(true)
     * re-enables every other type.
     */
    private final List<Integer> disabledTypes = new ArrayList<>();
    /**
     * True from selectAll(false) until the next selectAll(true) or setItems. It stops a second
     * disable from recording every type as disabled.
     */
    private boolean disabledAll;

    /**
     * Call this before the RecyclerView creates its holders, because onCreateViewHolder passes the
     * current value to each new holder.
     */
    void setListener(OnChannelClickListener listener) {
        this.listener = listener;
    }

    ChannelAdapter() {
        items = new ArrayList<>(3);
        selectionState = new SelectionHelper();
        selectionState.setCheckable(true);
        selectionState.setSingleChoice(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.social_channel_item, parent, false);
        return new ChannelViewHolder(view, selectionState, listener);
    }

    void setItems(List<ChannelItem> channels) {
        items.clear();
        // Clearing the flag makes the next selectAll(false) record this list's own disabled types.
        disabledAll = false;
        if (channels != null) {
            items.addAll(channels);
        }
        notifyDataSetChanged();
    }

    // When disabling, the items that were already disabled are remembered so that
    // re-enabling restores their previous state instead of enabling them.
    void selectAll(boolean check) {
        if (items != null) {
            // Example: type 20 is enabled and type 30 is disabled. selectAll(false) records [30]
            // and disables both. A second selectAll(false) records nothing. selectAll(true) then
            // enables 20 and keeps 30 disabled.
            boolean record = !check && !disabledAll;
            if (record) {
                disabledTypes.clear();
            }
            for (ChannelItem item : items) {
                if (check) {
                    // disabledTypes is not cleared here, so it stays until the next recording
                    // disable.
                    item.enabled = !disabledTypes.contains(item.type);
                } else {
                    // Every already-disabled item is recorded, once per disabling.
                    if (record && item.enabled == false) {
                        disabledTypes.add(item.type);
                    }
                    item.enabled = false;
                }
            }

            disabledAll = !check;
            notifyDataSetChanged();
        }
    }

    class ChannelViewHolder extends SelectableViewHolder {
        private final OnChannelClickListener listener;
        private ImageView iconView;
        private TextView titleView;

        private ImageView checkView;

        private ChannelItem item;

        public ChannelViewHolder(View itemView, SelectionHelper selectionState,
                                 OnChannelClickListener listener) {
            super(itemView, selectionState);
            iconView = (ImageView) itemView.findViewById(R.id.iv_channel_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_channel_title);
            checkView = (ImageView) itemView.findViewById(R.id.iv_checkmark);
            // Starts with the primary color; setChecked switches the tint to accent or grey once
            // an item is bound.
            checkView.setColorFilter(ThemeManager.getInstance().getPrimaryColor());
            this.listener = listener;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected returns early, so the listener
                    // fires only when the selection changes.
                    if (selectionState.isSelected(getAdapterPosition(), getItemId())) {
                        //Has been selected already. Do nothing
                        return;
                    }
                    selectionState.select(ChannelViewHolder.this);

                    if (ChannelViewHolder.this.listener != null) {
                        ChannelViewHolder.this.listener.onChannelSelected(item);
                    }
                }
            });
        }

        public void bind(ChannelItem item) {
            this.item = item;
            // The views' enabled states drive their drawable selectors, and setChecked uses the
            // same flag to pick the checkmark tint.
            itemView.setEnabled(item.enabled);
            iconView.setEnabled(item.enabled);
            titleView.setEnabled(item.enabled);
            // Type 0 ignores iconRes and titleRes. It loads the branding logo URL, and downloads
            // the logo when no URL is set.
            if (item.type == 0) {
                String url = BrandingManager.getInstance().getLogoUrl();
                if (StringUtils.isEmpty(url)) {
                    BrandingManager.getInstance()
                            .downloadLogo(new Attachment.EntityListener() {

                                @Override
                                public void onProgress(String id,
                                                       long size,
                                                       long uploaded) {

                                }

                                @Override
                                public void onCompleted(String url, String thumbnail) {
                                    // Reads the holder's item when the download finishes, which
                                    // can differ from the item bound when it started if the holder
                                    // was rebound meanwhile.
                                    loadChannelIcon(iconView, thumbnail, ChannelViewHolder.this.item.enabled);
                                }

                                @Override
                                public void onError(String id, int errCode, String msg) {
                                    // An empty URL makes loadChannelIcon use the default drawable.
                                    loadChannelIcon(iconView, "", ChannelViewHolder.this.item.enabled);
                                }
                            });
                } else {
                    loadChannelIcon(iconView, url, this.item.enabled);
                }
                titleView.setText(ProfileInteractorImpl.getInstance().getCurrentUser().getOrgName());
            } else {
                iconView.setImageResource(item.iconRes);
                titleView.setText(item.titleRes);
            }
            // A recycled holder shows the checkmark according to its own current checked state.
            checkView.setVisibility(isChecked() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setChecked(boolean z) {
            super.setChecked(z);
            checkView.setVisibility(isChecked() ? View.VISIBLE : View.GONE);
            // item is null before the first bind; the tint then stays as it is.
            if (item != null) {
                if (!item.enabled) {
                    checkView.setColorFilter(
                            AppEnvironment.getColor(R.color.mx_disable_grey_08));
                } else {
                    checkView.setColorFilter(ThemeManager.getInstance().getAccentColor());
                }
            }
        }

        /**
         * Loads the URL, or the default drawable when the URL is empty, cropped by CircleTransform
         * with the enabled flag. It uses every disk-cache strategy and skips the memory cache.
         */
        private void loadChannelIcon(ImageView iconView,
                                     String url, boolean enabled) {
            Glide.with(AppEnvironment.getAppContext())
                    .load(StringUtils.isEmpty(url) ? R.drawable.ic_default_moxtrachannel : url)
                    .apply(RequestOptions.bitmapTransform(new CircleTransform(enabled)))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).skipMemoryCache(true).into(iconView);
        }

    }
}
