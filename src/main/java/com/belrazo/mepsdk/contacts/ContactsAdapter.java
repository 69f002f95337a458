/*
 * Turns two lists of contacts, the user's own and suggested ones, into one flat list for a
 * RecyclerView, with a title row before each non-empty section. Callers fill the source lists
 * through the set, add or remove methods, and rebuildItems then builds displayItems, which
 * getItemCount, getItemViewType and binding read. Binding a row dims disabled contacts, shows a
 * checkbox when selection mode is 1, picks a subtitle from the contact's addresses, and forwards
 * taps to a ContactActionListener as either a click or a checked-state change.
 */
package com.belrazo.mepsdk.contacts;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.binder.model.entity.Invitation;
import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.binder.ui.branding.BrandingConfig;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.cover.AvatarCovers;
import com.belrazo.mepsdk.util.ContactUtils;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter {

    /**
     * Serves both the title layout and the row layout; findViewById gives null for any id a layout
     * lacks, and title rows only touch titleView.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout rootView;
        ImageView externalIndicator;
        TextView titleView;
        TextView subtitleView;
        MXCoverView avatarView;
        CheckBox checkBox;
        TextView statusView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootview);
            externalIndicator = itemView.findViewById(R.id.external_indicator);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            avatarView = itemView.findViewById(R.id.user_avatar);
            checkBox = itemView.findViewById(R.id.checkbox);
            statusView = itemView.findViewById(R.id.tv_status);
        }
    }

    private Context context;

    /**
     * Only the value 1 turns on checkbox selection; the default -1 and any other value make a tap
     * report onContactClicked.
     */
    private int selectionMode = -1;

    private ContactActionListener listener;

    /**
     * Source list for the user's own contacts; the adapter keeps its own list, filled by
     * setContacts or addContacts.
     */
    private List<ContactInfo> contacts = new ArrayList<>();

    private List<ContactInfo> suggestedContacts = new ArrayList<>();

    /**
     * The list the RecyclerView actually shows, header entries included; rebuildItems replaces it
     * as a whole, so edits to the source lists appear only after a rebuild.
     */
    private List<ContactInfo> displayItems = new ArrayList<>();

    private volatile Object lock = new Object();

    /**
     * Only the value 2 leaves the suggested section out of rebuildItems; a change here takes
     * effect on the next rebuild, not at once.
     */
    private int contactType = 1;

    public ContactsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list's contents with the given elements without redrawing, so call rebuildItems
     * afterwards; a null argument throws from addAll.
     */
    public void setContacts(List<ContactInfo> contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);
    }

    public void setSuggestedContacts(List<ContactInfo> suggestedContacts) {
        this.suggestedContacts.clear();
        this.suggestedContacts.addAll(suggestedContacts);
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public ContactViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.mep_people_list_title, parent,
                    false);
            return new ContactViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.mep_people_list_item, parent,
                    false);
            return new ContactViewHolder(v);
        }
    }

    public void bindItemViewHolder(final ContactViewHolder holder, final int position) {
        final ContactInfo contact = displayItems.get(position);
        // Title rows are recognised by their type string and get only a localized heading.
        if (contact.getType().equals("type_my_contacts")) {
            holder.titleView.setText(BinderApplication.getResString(R.string.Your_Contacts));
        } else if (contact.getType().equals("type_suggested_contacts")) {
            holder.titleView.setText(BinderApplication.getResString(R.string.Suggested));
        } else {
            // Disabled contacts are drawn at 30% opacity, and both click listeners below return
            // early for them.
            if (contact.isEnabled()) {
                holder.avatarView.setAlpha(1f);
                holder.titleView.setAlpha(1f);
                holder.subtitleView.setAlpha(1f);
            } else {
                holder.avatarView.setAlpha(0.3f);
                holder.titleView.setAlpha(0.3f);
                holder.subtitleView.setAlpha(0.3f);
            }
            holder.titleView.setText(UserNameUtil.getDisplayName(contact));
            boolean isEnableSelect = (selectionMode == 1);
            holder.checkBox.setVisibility(isEnableSelect ? View.VISIBLE : View.GONE);
            if (isEnableSelect) {
                holder.checkBox.setChecked(contact.isChecked());
                if (contact.isChecked() && contact.isEnabled()) {
                    // A checked, enabled row gets the branding colour as its background; setting
                    // the drawable's alpha to 26 of 255 makes it roughly a 10% tint.
                    holder.rootView.setBackgroundColor(BrandingConfig.getInstance().getBrandingColor());
                    holder.rootView.getBackground().setAlpha(26);
                } else {
                    holder.rootView.setBackgroundColor(Color.WHITE);
                }
                // The listener captures this contact and position at bind time, flips the checked
                // flag on the contact object itself, redraws just this row, and then reports the
                // new state.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!contact.isEnabled()) {
                            return;
                        }
                        contact.setChecked(!contact.isChecked());
                        notifyItemChanged(position);
                        if (listener != null) {
                            listener.onContactChecked(contact, contact.isChecked());
                        }
                    }
                });
            } else {
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!contact.isEnabled()) {
                            return;
                        }
                        if (listener != null) {
                            listener.onContactClicked(contact);
                        }
                    }
                });
            }


            holder.externalIndicator.setVisibility(contact.isExternal() ? View.VISIBLE : View.GONE);
            // A contact counts as pending only when it is an Invitation whose status is 100; that
            // shows the Pending label and passes false to loadContactCover.
            boolean isPendingStatus = false;
            if (contact instanceof Invitation && ((Invitation) contact).getStatus() == 100) {
                isPendingStatus = true;
            }
            if (holder.statusView != null) {
                holder.statusView.setText(R.string.Pending);
                holder.statusView.setVisibility(isPendingStatus ? View.VISIBLE : View.GONE);
            }
            AvatarCovers.loadContactCover(holder.avatarView, contact, !isPendingStatus);

            // Subtitle fallback: email first; if that is empty, the secondary email when
            // ContactUtils prefers it and it is non-empty, otherwise the unique id. For example,
            // no email, no secondary preference and id "u1" gives "u1".
            String subtitle = contact.getEmail();
            String secondaryEmail = contact.getSecondaryEmail();
            if (TextUtils.isEmpty(subtitle)) {
                if (ContactUtils.prefersSecondaryEmail(contact) && !TextUtils.isEmpty(secondaryEmail)) {
                    subtitle = secondaryEmail;
                } else {
                    subtitle = contact.getUniqueId();

                }
            }
            if (!TextUtils.isEmpty(subtitle)) {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(subtitle);
            } else {
                // When every source is empty the row still shows a dash instead of hiding the
                // subtitle.
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText("-");
            }
            holder.checkBox.setEnabled(contact.isEnabled());
        }
    }

    public interface ContactActionListener {

        void onContactClicked(ContactInfo contact);

        void onContactChecked(ContactInfo contact, boolean isChecked);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Headers get view type 1 and contacts type 2, matching the branch in
        // createItemViewHolder.
        if (displayItems.get(position).getType().equals("type_my_contacts") || displayItems.get(position).getType()
                .equals("type_suggested_contacts")) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ContactViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    /**
     * Builds the display list in order: a Your Contacts header plus all contacts, then a Suggested
     * header plus all suggestions. For example, 3 contacts and 2 suggestions with contactType 1
     * give 7 items: header, 3 rows, header, 2 rows. Empty sections get no header, so two empty
     * lists give 0 items.
     */
    public void rebuildItems() {
        List<ContactInfo> items = new ArrayList<>();
        if (contacts != null && contacts.size() > 0) {

            ContactInfo yourContactsTitle = new ContactInfo("type_my_contacts", "type_my_contacts");
            items.add(yourContactsTitle);
            items.addAll(contacts);

        }
        // The fragment passes its bit mask here, so only a plain 2 drops suggestions; 6, for
        // instance, still shows them.
        if (contactType != 2) {
            if (suggestedContacts != null && suggestedContacts.size() > 0) {
                ContactInfo suggestedContactsTitle = new ContactInfo("type_suggested_contacts", "type_suggested_contacts");
                items.add(suggestedContactsTitle);
                items.addAll(suggestedContacts);
            }
        }

        displayItems = items;
        notifyDataSetChanged();
    }

    /**
     * Each add or remove changes a source list and then rebuilds, so the change is visible at
     * once.
     */
    public void addSuggestedContacts(List<ContactInfo> newSuggestedContacts) {
        suggestedContacts.addAll(newSuggestedContacts);
        rebuildItems();
    }

    public void removeSuggestedContacts(List<ContactInfo> removedSuggestedContacts) {
        // removeAll drops every element equal, by ContactInfo.equals, to one in the given list.
        suggestedContacts.removeAll(removedSuggestedContacts);
        notifyDataSetChanged();
        rebuildItems();
    }

    public void addContacts(List<ContactInfo> newContacts) {
        contacts.addAll(newContacts);
        rebuildItems();
    }

    public void removeContacts(List<ContactInfo> removedContacts) {
        contacts.removeAll(removedContacts);
        rebuildItems();
    }

    public void refreshItems() {
        rebuildItems();
    }

    public void clearItems() {
        if (contacts != null) {
            contacts.clear();
        }
        if (suggestedContacts != null) {
            suggestedContacts.clear();
        }
        rebuildItems();
    }
}
