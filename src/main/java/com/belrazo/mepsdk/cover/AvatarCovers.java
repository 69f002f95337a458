/*
 * Builds MXCoverView covers for contacts, binders and groups. A cover is a stored cover image, a
 * default image, up to three member avatars stacked together, or member avatars plus a "+N" count
 * card. Each public load method tags the view with an id, then calls a bind helper that builds
 * covers through the create helpers. A create helper that finds no local file shows a placeholder
 * and starts a download with a listener. When the download finishes, the listener rebuilds the
 * covers only if the view still carries the same tag, so a view reused for another item is not
 * overwritten.
 */
package com.belrazo.mepsdk.cover;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Group;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.PresenceInfo;
import com.belrazo.binder.model.entity.Transfer;
import com.belrazo.binder.model.session.SessionManager;
import com.belrazo.binder.ui.app.AppManager;
import com.belrazo.binder.ui.util.MemberUtil;
import com.belrazo.common.framework.R;
import com.belrazo.core.Core;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Binds various covers for users, groups and binders to {@link MXCoverView}.<p>
 * Those covers may be bound as single image cover, as stacked covers or as individual counted covers.
 */
public final class AvatarCovers {
    private static final String TAG = "a";

    /**
     * Only static helpers; no instances are made.
     */
    private AvatarCovers() {
    }

    /**
     * Shows a contact's avatar, with a presence indicator when indicatePresence is set. Tagging
     * the view with the contact id first lets the listener detect that the view has since been
     * bound to something else.
     */
    public static void loadContactCover(final MXCoverView coverView, final Contact contact, final boolean indicatePresence) {
        coverView.setTag(contact.getId());
        final Transfer.TransferListener listener = new Transfer.TransferListener() {
            @Override
            public void onDownloadFailed(String downloadId, int error, String reason) {
            }

            @Override
            public void onDownloadProgress(String downloadId, long totalBytes, long downloadedBytes) {
            }

            @Override
            public void onDownloaded(String downloadId, String objectId) {
                // A download can finish after the view was rebound; the tag check drops the result
                // unless this contact still owns the view.
                if (contact.getId().equals(coverView.getTag())) {
                    bindContactCover(coverView, contact, indicatePresence, this);
                }
            }
        };

        // When the contact's stored presence status is 100, the default image is shown instead of
        // the avatar and no download starts; passing null here suppresses the indicator.
        if (isContactAvailable(contact)) {
            loadDefaultCover(coverView, (indicatePresence ? contact : null));
        } else {
            bindContactCover(coverView, contact, indicatePresence, listener);
        }
    }

    /**
     * Shows a binder's own cover when it has one; otherwise the default image when
     * isBinderAvailable holds, else member avatars with a count card. Deleted binders leave the
     * view and its tag untouched.
     */
    public static void loadBinderCover(final MXCoverView coverView, final Binder binder, final boolean indicatePresence) {
        if (binder.isDeleted()) {
            return;
        }
        coverView.setTag(binder.getId());

        if (binder.hasCover()) {
            final Transfer.TransferListener listener = new Transfer.TransferListener() {
                @Override
                public void onDownloadFailed(String downloadId, int error, String reason) {
                }

                @Override
                public void onDownloadProgress(String downloadId, long totalBytes, long downloadedBytes) {
                }

                @Override
                public void onDownloaded(String downloadId, String objectId) {
                    if (binder.getId().equals(coverView.getTag())) {
                        bindBinderCover(coverView, binder, this, null);
                    }
                }
            };
            bindBinderCover(coverView, binder, listener, null);
        } else if (isBinderAvailable(binder)) {
            loadDefaultCover(coverView, null);
        } else {
            // Read once, so the listener's later rebind uses the same count as the first bind.
            final int binderMemberCount = binder.getMemberCount();
            final List<Contact> contacts = collectBinderAvatars(binder);

            // Returning here leaves the view with its previous cover, though its tag has already
            // been set to this binder.
            if (contacts.isEmpty()) {
                // There're no members in the binder.
                return;
            }

            // The tag switches to getBinderId, and the listener below compares against that value
            // rather than getId.
            coverView.setTag(binder.getBinderId());
            final Transfer.TransferListener listener = new Transfer.TransferListener() {
                @Override
                public void onDownloadFailed(String downloadId, int error, String reason) {
                }

                @Override
                public void onDownloadProgress(String downloadId, long totalBytes, long downloadedBytes) {
                }

                @Override
                public void onDownloaded(String downloadId, String objectId) {
                    if (binder.getBinderId().equals(coverView.getTag())) {
                        bindCountedCovers(coverView, contacts, binderMemberCount, indicatePresence, this);
                    }
                }
            };

            bindCountedCovers(coverView, contacts, binderMemberCount, indicatePresence, listener);
        }
    }

    /**
     * Like loadBinderCover, but the contact, when non-null, supplies the presence indicator for
     * the binder or default cover, and the member branch shows stacked avatars with no count card.
     */
    public static void loadBinderCoverFor(final MXCoverView coverView, final Binder binder, final Contact contact) {
        if (binder.isDeleted()) {
            return;
        }
        coverView.setTag(binder.getId());

        if (binder.hasCover()) {
            final Transfer.TransferListener listener = new Transfer.TransferListener() {
                @Override
                public void onDownloadFailed(String downloadId, int error, String reason) {
                }

                @Override
                public void onDownloadProgress(String downloadId, long totalBytes, long downloadedBytes) {
                }

                @Override
                public void onDownloaded(String downloadId, String objectId) {
                    if (binder.getId().equals(coverView.getTag())) {
                        bindBinderCover(coverView, binder, this, contact);
                    }
                }
            };
            bindBinderCover(coverView, binder, listener, contact);
        } else if (isBinderAvailable(binder)) {
            loadDefaultCover(coverView, contact);
        } else {
            final List<Contact> contacts = collectBinderAvatars(binder);

            if (contacts.isEmpty()) {
                // There're no members in the binder.
                return;
            }

            // loadStackedCovers replaces the tag with the joined member ids, so the binder-id tag
            // set above no longer guards this branch.
            loadStackedCovers(coverView, contacts);
        }
    }

    /**
     * Binder cover with no presence indicator on any branch.
     */
    public static void loadBinderCoverDefault(MXCoverView coverView, final Binder binder) {
        loadBinderCoverFor(coverView, binder, null);
    }

    /**
     * Same three-way choice as loadBinderCoverFor, but for a group and never with a presence
     * indicator.
     */
    public static void loadGroupCover(final MXCoverView coverView, final Group group) {
        coverView.setTag(group.getId());

        if (group.hasCover()) {
            final Transfer.TransferListener listener = new Transfer.TransferListener() {
                @Override
                public void onDownloadFailed(String downloadId, int error, String reason) {
                }

                @Override
                public void onDownloadProgress(String downloadId, long totalBytes, long downloadedBytes) {
                }

                @Override
                public void onDownloaded(String downloadId, String objectId) {
                    if (group.getId().equals(coverView.getTag())) {
                        bindGroupCover(coverView, group, this, null);
                    }
                }
            };
            bindGroupCover(coverView, group, listener, null);
        } else if (isGroupAvailable(group)) {
            loadDefaultCover(coverView, null);
        } else {
            final List<Contact> contacts = collectGroupAvatars(group);

            if (contacts.isEmpty()) {
                // There're no members in the group.
                return;
            }

            loadStackedCovers(coverView, contacts);
        }
    }

    /**
     * Shows up to three contacts together; also the last branch of the binder and group loaders.
     */
    public static void loadStackedCovers(final MXCoverView coverView, List<Contact> contacts) {
        if (contacts.isEmpty()) {
            return;// Nothing to bind!
        }
        if (contacts.size() > 3) {
            // subList is a view over the caller's list, so the first three entries are used
            // without copying.
            contacts = contacts.subList(0, 3);//Only 3
        }
        // The tag is the concatenated ids of the shown contacts, e.g. ids "u1" and "u2" give
        // "u1u2", so the listener rebinds only while the same set is shown.
        StringBuilder tagBuilder = new StringBuilder();
        for (Contact contact : contacts) {
            tagBuilder.append(contact.getId());
        }
        final String tag = tagBuilder.toString();
        coverView.setTag(tag);

        final List<Contact> contactList = contacts;
        final Transfer.TransferListener listener = new Transfer.TransferListener() {
            @Override
            public void onDownloadFailed(String downloadId, int error, String reason) {
            }

            @Override
            public void onDownloadProgress(String downloadId, long totalBytes, long downloadedBytes) {
            }

            @Override
            public void onDownloaded(String downloadId, String objectId) {
                if (tag.equals(coverView.getTag())) {
                    bindStackedCovers(coverView, contactList, this);
                }
            }
        };
        bindStackedCovers(coverView, contacts, listener);
    }

    /**
     * A presence argument of 0 means no indicator; getPresenceIndicator also returns 0 for
     * statuses it does not map.
     */
    private static void bindContactCover(final MXCoverView coverView, final Contact contact, final boolean showPresenceIndicator, final Transfer.TransferListener listener) {
        coverView.setCover(createContactCover(coverView, contact, true, listener), showPresenceIndicator ? getPresenceIndicator(contact.getPresenceStatus()) : 0);
    }

    private static void bindBinderCover(final MXCoverView coverView, final Binder binder, final Transfer.TransferListener listener, final Contact contact) {
        coverView.setCover(createBinderCover(coverView, binder, listener), contact != null ? getPresenceIndicator(contact.getPresenceStatus()) : 0);
    }

    private static void bindGroupCover(final MXCoverView coverView, final Group group, final Transfer.TransferListener listener, final Contact contact) {
        coverView.setCover(createGroupCover(coverView, group, listener), contact != null ? getPresenceIndicator(contact.getPresenceStatus()) : 0);
    }

    private static void loadDefaultCover(final MXCoverView coverView, final Contact contact) {
        coverView.setCover(createDefaultCover(), contact != null ? getPresenceIndicator(contact.getPresenceStatus()) : 0);
    }

    /**
     * A single contact is shown as one plain cover with no indicator; two or three go through
     * setCovers.
     */
    private static void bindStackedCovers(final MXCoverView coverView, final List<Contact> contacts, final Transfer.TransferListener listener) {
        final List<MXCoverView.Cover> stacked = new ArrayList<>(3);
        for (final Contact contact : contacts) {
            stacked.add(createContactCover(coverView, contact, false, listener));
        }

        if (contacts.size() == 1) {
            coverView.setCover(stacked.get(0), 0);
        } else {
            coverView.setCovers(stacked);
        }
    }

    /**
     * Adds a count card for members that have no avatar in the list, but only when
     * showPresenceIndicator is true.
     */
    private static void bindCountedCovers(final MXCoverView coverView,
                                          final List<Contact> contacts,
                                          final int memberCount,
                                          final boolean showPresenceIndicator,
                                          final Transfer.TransferListener listener) {
        final List<MXCoverView.Cover> counted = new ArrayList<>(3);
        for (final Contact contact : contacts) {
            counted.add(createContactCover(coverView, contact, false, listener));
        }

        if (showPresenceIndicator) {
            // Get the number of other members without user card
            final int countedCard = memberCount - contacts.size();
            if (countedCard > 0) {
                final String countCardText = countedCard > 9 ? "9+" : ("+" + String.valueOf(countedCard));
                final MXCoverView.CoverBuilder builder = new MXCoverView.CoverBuilder();
                builder.setText(countCardText);
                builder.setRounded(false);
                counted.add(builder.build());
            }
        }
        coverView.setCovers(counted);
    }

    /**
     * Uses the contact's local avatar file when its path is non-empty. Otherwise the default
     * avatar drawable is shown and a download starts; the listener then calls the bind helper
     * again, which rereads the path.
     */
    private static MXCoverView.Cover createContactCover(final MXCoverView mxCoverView,
                                                        final Contact contact,
                                                        final boolean displayName,
                                                        final Transfer.TransferListener listener) {
        final MXCoverView.CoverBuilder builder = new MXCoverView.CoverBuilder();
        String path = contact.getAvatarPath();
        if (!TextUtils.isEmpty(path)) {
            builder.setImageFile(new File(path));
        } else {
            builder.setImageResource(R.drawable.user_default_avatar);
            contact.downloadAvatar(listener);
        }
        return builder.build();
    }

    /**
     * Same pattern as createContactCover, with the app's default cover file as the placeholder.
     */
    private static MXCoverView.Cover createBinderCover(final MXCoverView mxCoverView, final Binder binder, final Transfer.TransferListener listener) {
        final MXCoverView.CoverBuilder builder = new MXCoverView.CoverBuilder();
        String path = binder.getCoverPath();
        if (!TextUtils.isEmpty(path)) {
            builder.setImageFile(new File(path));
        } else {
            builder.setImageFile(new File(AppManager.getInstance().getDefaultCoverPath()));
            binder.downloadCover(listener);
        }
        return builder.build();
    }

    private static MXCoverView.Cover createGroupCover(final MXCoverView mxCoverView, final Group group, final Transfer.TransferListener listener) {
        final MXCoverView.CoverBuilder builder = new MXCoverView.CoverBuilder();
        String path = group.getCoverPath();
        if (!TextUtils.isEmpty(path)) {
            builder.setImageFile(new File(path));
        } else {
            builder.setImageFile(new File(AppManager.getInstance().getDefaultCoverPath()));
            group.downloadCover(listener);
        }
        return builder.build();
    }

    private static MXCoverView.Cover createDefaultCover() {
        final MXCoverView.CoverBuilder builder = new MXCoverView.CoverBuilder();
        builder.setImageResource(R.drawable.user_default_avatar);
        return builder.build();
    }

    /**
     * Oldest member first by creation time; Long.compare avoids the overflow that subtracting two
     * longs could produce.
     */
    private static final Comparator<Member> MEMBER_ORDER = new Comparator<Member>() {
        @Override
        public int compare(Member lhs, Member rhs) {
            return Long.compare(lhs.getCreatedTime(), rhs.getCreatedTime());
        }
    };

    /**
     * Chooses up to three contacts to represent a group. When the current user is a member, one
     * contact is returned if it can be found. For an enterprise user in a cc binder, that is the
     * member found by the group's binder id. Otherwise it is the peer from the contact manager,
     * falling back to the group's other user for enterprise users. Without such a contact, active
     * members are taken in creation order.
     */
    private static List<Contact> collectGroupAvatars(final Group group) {
        boolean expandCovers = group.isSingleCover();
        boolean isCurrentUserMemberOfGroup = Core.getInstance().getMembershipManager().isMember(group);
        final List<Contact> contacts = new ArrayList<>(3);
        if (isCurrentUserMemberOfGroup) {
            if (group.isCcBinder() && SessionManager.getInstance().getCurrentUser().isEnterprise()) {
                Member memberByGroupID = MemberUtil.findMember(group.getBinderId());
                if (memberByGroupID != null) {
                    contacts.add(memberByGroupID);
                    return contacts;
                }
            }
            //Get contact who is other user in group
            Contact otherUser = Core.getInstance().getContactManager().getPeer(group);
            if (otherUser == null) {
                if (SessionManager.getInstance().getCurrentUser().isEnterprise()) {
                    otherUser = group.getOtherUser();
                }
            }
            if (otherUser != null) {
                contacts.add(otherUser);
                return contacts;
            }
        }
        final List<Member> members = group.getMembers();
        // Sorts the list returned by getMembers in place.
        Collections.sort(members, MEMBER_ORDER);
        Member owner = null;
        // Non-owners fill the list up to three, or just one when the group uses a single cover. An
        // owner met before the loop stops is held back for the end.
        for (final Member member : members) {
            if (!member.isActive()) {// Not active
                continue;
            }
            if (member.isOwner()) {// Skip the owner
                owner = member;
                continue;
            }
            contacts.add(member);
            if (expandCovers || contacts.size() == 3) {
                break;
            }
        }

        // The owner fills a free slot last. Example: active non-owners A and B plus owner O, no
        // single cover, give [A, B, O]; four non-owners give the first three and no owner. With a
        // single cover, the owner appears only when no one else is active.
        if (owner != null) {
            if (expandCovers) {
                if (contacts.isEmpty()) {
                    contacts.add(owner);
                }
            } else if (contacts.size() < 3) {
                contacts.add(owner);
            }
        }
        return contacts;
    }

    /**
     * Mirrors collectGroupAvatars, but reads the members and the cc lookup id from the binder's
     * group.
     */
    private static List<Contact> collectBinderAvatars(final Binder binder) {
        boolean expandCovers = binder.isSingleCover();
        boolean isCurrentUserMemberOfBinder = Core.getInstance().getMembershipManager().isMember(binder);
        final List<Contact> contacts = new ArrayList<>(3);
        if (isCurrentUserMemberOfBinder) {
            if (binder.isCcBinder() && SessionManager.getInstance().getCurrentUser().isEnterprise()) {
                Member memberByGroupID = MemberUtil.findMember(binder.getBinderGroup().getBinderId());
                if (memberByGroupID != null) {
                    contacts.add(memberByGroupID);
                    return contacts;
                }
            }
            //Get contact who is other user in binder
            Contact otherUser = Core.getInstance().getContactManager().getPeer(binder);
            if (otherUser == null) {
                if (SessionManager.getInstance().getCurrentUser().isEnterprise()) {
                    otherUser = binder.getOtherUser();
                }
            }
            if (otherUser != null) {
                contacts.add(otherUser);
                return contacts;
            }
        }
        final List<Member> members = binder.getBinderGroup().getMembers();
        Collections.sort(members, MEMBER_ORDER);
        Member owner = null;

        for (final Member member : members) {
            if (!member.isActive()) {// Not active
                continue;
            }
            if (member.isOwner()) {// Skip the owner
                owner = member;
                continue;
            }
            contacts.add(member);
            if (expandCovers || contacts.size() == 3) {
                break;
            }
        }

        if (owner != null) {
            if (expandCovers) {
                if (contacts.isEmpty()) {
                    contacts.add(owner);
                }
            } else if (contacts.size() < 3) {
                contacts.add(owner);
            }
        }
        return contacts;
    }

    /**
     * True only for a non-enterprise user who is a member and whose peer has status 100, the
     * status getPresenceIndicator maps to the available indicator; the loaders then show the
     * default image.
     */
    private static boolean isBinderAvailable(final Binder binder) {
        if (SessionManager.getInstance().getCurrentUser().isEnterprise()) {
            return false;
        }
        if (!Core.getInstance().getMembershipManager().isMember(binder)) {
            return false;
        }
        PresenceInfo presenceInfo = Core.getInstance().getContactManager().getPeer(binder);
        return (presenceInfo != null) && (presenceInfo.getStatus() == 100);
    }

    private static boolean isGroupAvailable(final Group group) {
        if (SessionManager.getInstance().getCurrentUser().isEnterprise()) {
            return false;
        }
        if (!Core.getInstance().getMembershipManager().isMember(group)) {
            return false;
        }

        PresenceInfo presenceInfo = Core.getInstance().getContactManager().getPeer(group);
        return (presenceInfo != null) && (presenceInfo.getStatus() == 100);
    }

    /**
     * Looks the contact up by id in the contact manager, so the stored status is used rather than
     * the passed object's own.
     */
    private static boolean isContactAvailable(final Contact contact) {
        PresenceInfo presenceInfo = Core.getInstance().getContactManager().findContact(contact.getId());
        return (presenceInfo != null) && (presenceInfo.getStatus() == 100);
    }

    /**
     * Maps a presence status to an indicator drawable. 300 and 400 share the offline image, and
     * any other value gives 0, meaning no indicator.
     */
    private static int getPresenceIndicator(int presence) {
        int indicator;
        switch (presence) {
            case 100:
                indicator = R.drawable.ic_presence_available_indicator;
                break;

            case 300:
            case 400:
                indicator = R.drawable.ic_presence_offline_indicator;
                break;

            case 200:
                indicator = R.drawable.ic_presence_busy_indicator;
                break;

            default:
                indicator = 0;
                break;
        }
        return indicator;
    }
}
