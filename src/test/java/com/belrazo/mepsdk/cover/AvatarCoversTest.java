/*
 * Checks how AvatarCovers fills a single MXCoverView for a contact, a binder with or without a
 * cover, a single-cover group and a stack of contacts, reading the result back through getCovers.
 * The helpers build member JSON with U1 always first as owner and created_time 0, followed by the
 * given ids with created_time 1, 2, 3 and so on in order. The test runs under native graphics so
 * that the downloaded avatar can be drawn and its pixels read.
 */
package com.belrazo.mepsdk.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.binder.model.entity.Group;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepAuth;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.testing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

public class AvatarCoversTest extends AppTest {
    /**
     * One view is reused throughout; each load replaces the covers left by the previous one.
     */
    private final MXCoverView view = new MXCoverView(RuntimeEnvironment.getApplication());

    private static JSONObject member(String id, int created, boolean owner) throws Exception {
        return new JSONObject().put("id", id).put("created_time", created).put("owner", owner);
    }

    private static JSONArray members(String... ids) throws Exception {
        JSONArray array = new JSONArray().put(member("U1", 0, true));
        for (int i = 0; i < ids.length; i++) {
            // Creation times rise in argument order, so "earliest" means the first ids passed.
            array.put(member(ids[i], i + 1, false));
        }
        return array;
    }

    private MXCoverView.Cover cover(int index) {
        return view.getCovers().get(index);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coversOfContactsBindersGroupsAndStacks() throws Exception {
        MepAuth.login("alice@example.com", "Passw0rd!", null, false, null);
        waitFor(MEPClient::isLoggedIn);

        // a contact: the default image until the avatar is downloaded, with its presence
        ContactInfo bob = new ContactInfo(new JSONObject().put("id", "U2").put("presence", 200));
        AvatarCovers.loadContactCover(view, bob, true);
        // The contact shows the default avatar resource until the download completes and an image
        // file replaces it.
        assertEquals(R.drawable.user_default_avatar, cover(0).getImageResource());
        waitFor(() -> cover(0).getImageFile() != null);
        // The downloaded avatar is stored under avatars/ with the user id as the file name.
        assertTrue(cover(0).getImageFile().getPath().endsWith("avatars/U2.png"));
        // the downloaded avatar draws under native graphics, as the start runner draws screens
        view.layout(0, 0, 40, 40);
        // The bitmap matches the 40 by 40 layout, and its centre pixel is read after drawing.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        assertEquals(0xFF43A047, picture.getPixel(20, 20));
        // The presence value in the contact JSON selects the indicator shown with the cover.
        assertEquals(R.drawable.ic_presence_busy_indicator, view.getPresenceIndicator());

        // a binder without cover: the three earliest active members but the owner, and a count
        Binder team = new Binder(new JSONObject().put("id", "B9").put("members", members("A", "B", "C", "D", "E")));
        AvatarCovers.loadBinderCover(view, team, true);
        // Of the six members, the owner U1 is skipped and A, B and C get covers; a fourth cover
        // holds the count, and +3 equals the six members less the three shown.
        assertEquals(4, view.getCovers().size());
        assertEquals("+3", cover(3).getText());

        // a binder with a cover: the default cover until it is downloaded
        Binder pair = new Binder(new JSONObject().put("id", "B2").put("cover", "cover-B2").put("members", members("U2")));
        AvatarCovers.loadBinderCover(view, pair, false);
        // The binder's cover id becomes the file name under covers/.
        waitFor(() -> cover(0).getImageFile().getPath().endsWith("covers/cover-B2.png"));

        // a single-cover group shows one member, without presence
        AvatarCovers.loadGroupCover(view, new Group(new JSONObject().put("id", "G1").put("single_cover", true).put("members", members("A", "B"))));
        assertEquals(1, view.getCovers().size());
        // Zero means no presence indicator is set.
        assertEquals(0, view.getPresenceIndicator());

        // stacks take three at most
        List<Contact> four = new ArrayList<>();
        for (String id : new String[]{"A", "B", "C", "D"}) {
            four.add(new ContactInfo(new JSONObject().put("id", id)));
        }
        AvatarCovers.loadStackedCovers(view, four);
        // Four contacts give only three covers; the view's tag joins the shown ids as "ABC", and
        // the third cover has no count text.
        assertEquals(3, view.getCovers().size());
        assertEquals("ABC", view.getTag());
        assertNull(cover(2).getText());
    }
}
