/*
 * A FrameLayout dashboard card that shows the live-connect state of the first entry in a list of
 * Binder3 items. Each constructor inflates the same layout and caches its child views. setACDData
 * stores the list and calls refreshView. refreshView first resets the chat icon, unread badge and
 * arrow, then picks one of three looks from getAcdStatus: 10 is connecting, 20 is connected, and
 * any other status is ready-to-connect. A null or empty list also gets the ready-to-connect look.
 * Every cached view is null-checked before use.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.binder.ui.util.UserNameUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.ExUnreadBadgeTextView;

import java.util.List;

public class ACDLayout extends FrameLayout {
    public static final String TAG = ACDLayout.class.getSimpleName();
    private ImageView iconView;
    private TextView titleView;
    private TextView statusView;
    private ExUnreadBadgeTextView unreadBadge;
    private ImageView chatIcon;
    private ImageView arrowIcon;
    /**
     * Only element 0 is read by refreshView; later elements never affect the card.
     */
    private List<Binder3> acdData;

    public ACDLayout(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the layout's children to this FrameLayout.
        // findViewById returns null for an id the layout lacks, which is why refreshView checks
        // each view before touching it.
        View v = LayoutInflater.from(context).inflate(R.layout.dashboard_support_layout, this);
        iconView = v.findViewById(R.id.acd_icon);
        titleView = v.findViewById(R.id.acd_title);
        statusView = v.findViewById(R.id.acd_status);
        unreadBadge = v.findViewById(R.id.tv_unread_count);
        chatIcon = v.findViewById(R.id.iv_chat);
        arrowIcon = v.findViewById(R.id.right_arrow);
    }

    /**
     * The caller's list reference is kept as is. Later changes to that list show up only on the
     * next refreshView call.
     */
    public void setACDData(List<Binder3> acdData) {
        Log.i(TAG, "setACDData, acdData=" + (acdData != null ? acdData.size() : null));
        this.acdData = acdData;
        refreshView();
    }

    public ACDLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ACDLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The three resets come first because only the connected branch shows the chat icon and badge
     * and hides the arrow. Without the resets, those views would keep their connected look after
     * the status changes to 10 or another value.
     */
    public void refreshView() {
        if (chatIcon != null) {
            chatIcon.setVisibility(GONE);
        }
        if (unreadBadge != null) {
            unreadBadge.setVisibility(GONE);
        }
        if (arrowIcon != null) {
            arrowIcon.setVisibility(VISIBLE);
        }

        if (acdData != null && acdData.size() > 0) {
            // For example, a list holding [status 20, status 10] renders as connected, because
            // only the first item is checked.
            Binder3 meet = acdData.get(0);
            // 10: connecting
            if (meet.getAcdStatus() == 10L) {
                if (titleView != null) {
                    titleView.setText(R.string.Connect_Live);
                }
                if (iconView != null) {
                    iconView.setImageResource(R.drawable.ic_acd_connecting);
                }
                if (statusView != null) {
                    statusView.setTextColor(AppEnvironment.getColor(R.color.mxGrey60));
                    statusView.setBackground(null);
                    statusView.setText(R.string.Connecting);
                }
            // 20: connected
            } else if (meet.getAcdStatus() == 20L) {
                if (titleView != null) {
                    // If no connected member is found, the title is left with whatever text an
                    // earlier render set.
                    BinderMember e2e = FeatureFlags.getConnectedMember(meet);
                    if (e2e != null) {
                        titleView.setText(UserNameUtils.getDisplayName((BaseMember) e2e));
                    }
                }
                if (iconView != null) {
                    iconView.setImageResource(R.drawable.ic_acd_connected);
                }
                if (statusView != null) {
                    statusView.setTextColor(AppEnvironment.getColor(R.color.acd_connected));
                    statusView.setText(R.string.CONNECTED_LIVE);
                    // This pill background is set only here. The other branches clear it with
                    // setBackground(null), so it does not persist when the status leaves 20.
                    statusView.setBackgroundResource(R.drawable.dashboard_acd_connected_status_bg);
                }
                if (chatIcon != null) {
                    chatIcon.setVisibility(VISIBLE);
                }
                if (unreadBadge != null) {
                    // The badge count is taken from the same first item's unread feed count.
                    unreadBadge.setUnreadCount(meet.getUnreadFeedCount());
                    unreadBadge.setVisibility(VISIBLE);
                }
                if (arrowIcon != null) {
                    arrowIcon.setVisibility(GONE);
                }
            } else {
                if (titleView != null) {
                    titleView.setText(R.string.Connect_Live);
                }
                if (iconView != null) {
                    iconView.setImageResource(R.drawable.ic_acd_connect_normal);
                }
                if (statusView != null) {
                    statusView.setTextColor(AppEnvironment.getColor(R.color.mxGrey60));
                    statusView.setBackground(null);
                    statusView.setText(R.string.Ready_to_connect);
                }
            }
        } else {
            if (titleView != null) {
                titleView.setText(R.string.Connect_Live);
            }
            if (iconView != null) {
                iconView.setImageResource(R.drawable.ic_acd_connect_normal);
            }
            if (statusView != null) {
                statusView.setTextColor(AppEnvironment.getColor(R.color.mxGrey60));
                statusView.setBackground(null);
                statusView.setText(R.string.Ready_to_connect);
            }
        }
    }
}
