/*
 * Runs MemberPresenterImpl against a MemberView that records what it is told: the members shown,
 * the contacts invited and the error message. init sets the binder and attachView starts the
 * member fetch, whose result arrives through showMembers. Removing a member, or posting an invite
 * event on BusProvider, leads to a reload that is also seen through showMembers. Each test ends
 * with detachView and then destroy.
 */
package com.belrazo.mepsdk.invite;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.event.ActionEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepAuth;
import com.belrazo.testing.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemberPresenterImplTest extends AppTest {
    private List<Member> shown;
    private List<ContactInfo> invited;
    private String error;

    /**
     * Only the last value of each callback is kept; the fields start as null, so waitFor can
     * detect the first call.
     */
    private final MemberView view = new MemberView() {
        @Override
        public void showMembers(List<Member> members) {
            shown = members;
        }

        @Override
        public void onInvited(List<ContactInfo> contacts) {
            invited = contacts;
        }

        @Override
        public void onBinderDeleted() {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String errMsg) {
            error = errMsg;
        }
    };

    private List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        for (Member member : shown) {
            ids.add(member.getId());
        }
        return ids;
    }

    @Test
    public void membersLoadAndReloadOnRemovalAndOnInvitesFromTheBus() throws Exception {
        MepAuth.login("alice@example.com", "Passw0rd!", null, false, null);
        waitFor(MEPClient::isLoggedIn);
        MemberPresenterImpl presenter = new MemberPresenterImpl();
        presenter.init(new Binder(new JSONObject().put("id", "B1")));
        presenter.attachView(view);
        // The binder B1 starts with six members.
        waitFor(() -> shown != null && shown.size() == 6);

        // The member at index 4 is C07.
        Member iris = shown.get(4);
        assertEquals("C07", iris.getId());
        presenter.removeMembers(Arrays.asList(iris));
        // The list is reloaded only after the server applies the removal, hence the polling wait.
        waitPolling(() -> shown.size() == 5 && !shownIds().contains("C07"));

        // a user is invited by id, others by email (before phone) or phone; nobody by neither
        List<ContactInfo> contacts = Arrays.asList(
                new ContactInfo(new JSONObject().put("id", "Q01").put("registered", true)),
                new ContactInfo(new JSONObject().put("id", "x1").put("email", "new@example.org").put("phone", "+15550101")),
                new ContactInfo(new JSONObject().put("id", "x2").put("phone", "+15550102")),
                new ContactInfo(new JSONObject().put("id", "x3")));
        // The event carries the contact list on the bus; the presenter handles it while attached
        // and reports the same list through onInvited.
        BusProvider.getInstance().post(new ActionEvent(105, contacts));
        // Identity comparison checks that the very list posted on the bus reaches onInvited.
        waitFor(() -> invited == contacts);
        // Five members plus three invitees give eight; x3 has neither email nor phone and is not
        // added.
        waitPolling(() -> shown.size() == 8);
        assertEquals("Q01", shown.get(5).getId());
        assertEquals("new@example.org", shown.get(6).getEmail());
        // Invitees are appended in the order posted: Q01 by id at 5, x1 by its email at 6 even
        // though it also has a phone, and x2 by phone at 7.
        assertEquals("+15550102", shown.get(7).toJson().optString("phone"));

        presenter.detachView();
        presenter.destroy();
    }

    @Test
    public void aFailedMemberFetchIsShownAsAnError() throws Exception {
        MepAuth.login("alice@example.com", "Passw0rd!", null, false, null);
        waitFor(MEPClient::isLoggedIn);
        MemberPresenterImpl presenter = new MemberPresenterImpl();
        // Fetching members of B404 fails, and the server's message reaches the view through
        // showError.
        presenter.init(new Binder(new JSONObject().put("id", "B404")));
        presenter.attachView(view);
        waitFor(() -> error != null);
        assertEquals("No such binder", error);

        presenter.detachView();
        presenter.destroy();
    }
}
