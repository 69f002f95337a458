/*
 * Binds Invitation objects to rows showing a display name, an info line and an action button whose
 * look depends on the mode given at construction. In mode 100 the button is branded and opens
 * InviteExternalActivity for that row's invitation. In any other mode the button shows a grey
 * checkmark and does nothing when tapped. Rows change only through setItems.
 */
package com.belrazo.mepsdk.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Invitation;
import com.belrazo.binder.ui.branding.widget.BrandingWithAlphaBgImageView;
import com.belrazo.binder.ui.util.DisplayNameUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.provision.InviteExternalActivity;

import java.util.ArrayList;
import java.util.List;

public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.InvitationViewHolder> {
    /**
     * Owned by the adapter and never replaced. setItems copies entries into it, so later changes
     * to the caller's list are not seen until setItems is called again.
     */
    private List<Invitation> items = new ArrayList<>();
    private Context context;
    // 100 shows the invite action, any other mode shows a checkmark
    private int mode = 100;

    public InvitationAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public InvitationAdapter.InvitationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mep_invitation_item, parent, false);

        return new InvitationViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final InvitationViewHolder holder, int position) {
        final Invitation invitation = items.get(position);

        holder.titleView.setText(DisplayNameUtil.getDisplayName(invitation));
        holder.infoView.setText(invitation.getInfo());
        if (mode == 100) {
            holder.actionButton.setEnableBrandingBg(true);
            holder.actionButton.setEnableBrandingIcon(true);

            holder.actionButton.setBackgroundAlpha(51);
            holder.actionButton.setImageResource(R.drawable.mep_ic_create);
            holder.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.invitations_check_bg));
            // A new listener is created on each bind and captures this row's invitation, so a
            // recycled row opens the invitation it now shows.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (invitation != null) {
                        Intent i = InviteExternalActivity.createIntent(context, invitation);
                        context.startActivity(i);
                    }
                }
            });
        } else {
            Drawable checkDrawable = context.getResources().getDrawable(R.drawable.mep_ic_checkmark);
            // Drawable.setTint exists only from API 21; on older versions the checkmark keeps its
            // own color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkDrawable.setTint(context.getResources().getColor(R.color.mxGrey40));
            }
            holder.actionButton.setEnableBrandingBg(false);
            holder.actionButton.setEnableBrandingIcon(false);
            holder.actionButton.setImageDrawable(checkDrawable);
            holder.actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.invitations_check_bg));
            // Clearing the listener keeps a tap on the checkmark from doing anything.
            holder.actionButton.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(List<Invitation> invitationList) {
        // Replaces everything: the old rows are cleared first, then the new entries are copied in
        // and every row is rebound.
        items.clear();
        items.addAll(invitationList);
        notifyDataSetChanged();
    }

    class InvitationViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView infoView;
        public BrandingWithAlphaBgImageView actionButton;

        public InvitationViewHolder(View convertView) {
            super(convertView);

            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            infoView = (TextView) convertView.findViewById(R.id.tv_info);
            actionButton = (BrandingWithAlphaBgImageView) convertView.findViewById(R.id.btn_action);
        }
    }
}
