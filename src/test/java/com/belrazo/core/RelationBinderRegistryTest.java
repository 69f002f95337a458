/*
 * Checks the registry that pairs a user relation with a binder, and how it follows membership
 * changes and relation removal pushed from the server. signIn logs in, waits until the current
 * user's email matches, then waits until the given relation and its binder are both known, so each
 * test starts from a settled pair. setMembers and call send named requests through SdkClient.
 * Because the registry updates asynchronously, every check after a server change waits with
 * waitPolling instead of reading at once.
 */
package com.belrazo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.MepAuth;
import com.belrazo.testing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RelationBinderRegistryTest extends AppTest {

    @Test
    public void pairsAClientRelationWithItsBinderAndFollowsChanges() throws Exception {
        // signIn has already waited for U2 and its binder, so the lookups below do not race the
        // initial load.
        RelationBinderRegistry registry = signIn("alice@example.com", "U2");
        UserRelation bob = registry.findRelationById("U2");
        UserBinder binder = registry.findBinder(bob);
        assertEquals("RB1", binder.getBinderId());
        // The pair is checked in both directions: from the relation to the binder, and from the
        // binder back to the same relation.
        assertEquals(bob, registry.findRelation(binder));

        setMembers("RB1", "U1"); // bob leaves: the pair splits
        // The registry learns of the new member list only after the server pushes it, so an
        // immediate read would still return the old pair.
        waitPolling(() -> registry.findBinder(bob) == null);
        assertNull(registry.findRelation(binder));
        setMembers("RB1", "U1", "U2"); // bob is back: they merge again
        // The merged pair must return a binder equal to the one found before the split.
        waitPolling(() -> binder.equals(registry.findBinder(bob)));

        List<UserRelation> removed = new ArrayList<>();
        // The listener is registered on the relation before the removal request is sent, so the
        // removal callback cannot be missed.
        registry.addRelationListener(bob, new RelationBinderRegistry.RelationListener() {
            @Override
            public void onRelationAdded(UserRelation relation) {
            }

            @Override
            public void onRelationRemoved(UserRelation relation) {
                removed.add(relation);
            }
        });
        call("relation_remove", new JSONObject().put("user_id", "U2"));
        waitPolling(() -> removed.contains(bob));
        // After removal, both the lookup by id and the reverse lookup from the binder give null.
        assertNull(registry.findRelationById("U2"));
        assertNull(registry.findRelation(binder));
    }

    @Test
    public void pairsOnlyAcrossSidesWithTheRightOwner() {
        // A company user: the binder she owns with a client pairs (RB1); a client's binder owned by
        // another company user is not hers (lou, RB2); a company relation never pairs (ed, RB3).
        RelationBinderRegistry registry = signIn("alice@example.com", "U2");
        assertNull(registry.findBinder(registry.findRelationById("U5")));
        assertNull(registry.findBinder(registry.findRelationById("U4")));
        // The binder is built directly from its id rather than taken from the registry, and the
        // reverse lookup must still find no relation for RB3.
        assertNull(registry.findRelation(new UserBinder(SdkClient.getInstance(), "RB3")));

        // A client: the binder that the company relation owns pairs.
        registry = signIn("bob@example.com", "U1");
        // Signing in as the second user gives a registry in which U1 pairs with RB1 from the
        // client side.
        assertEquals("RB1", registry.findBinder(registry.findRelationById("U1")).getBinderId());
    }

    /** Signs in and waits until the relation {@code pairedId} has its binder. */
    private static RelationBinderRegistry signIn(String email, String pairedId) {
        MepAuth.login(email, "Passw0rd!", null, false, null);
        // Comparing the email, not just checking for a non-null user, keeps the second signIn in a
        // test from returning while the previous user is still current.
        waitFor(() -> SdkClient.getInstance().getCurrentUser() != null
                && email.equals(SdkClient.getInstance().getCurrentUser().optString("email")));
        RelationBinderRegistry registry = CoreManager.getInstance().getRelationBinderRegistry();
        waitFor(() -> registry.findRelationById(pairedId) != null
                && registry.findBinder(registry.findRelationById(pairedId)) != null);
        return registry;
    }

    /**
     * The varargs become a JSONArray under "members", so the call replaces the binder's whole
     * member list; leaving an id out removes that member.
     */
    private static void setMembers(String binderId, String... members) throws Exception {
        JSONObject body = new JSONObject().put("binder_id", binderId).put("members", new JSONArray(members));
        call("relation_binder_members", body);
    }

    private static void call(String name, JSONObject body) {
        SdkClient.getInstance().call(name, body, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject data) {
            }

            @Override
            public void onError(int code, String message) {
                // Responses are ignored, and any server error becomes an AssertionError carrying
                // the request name and the server's message.
                throw new AssertionError(name + ": " + message);
            }
        });
    }
}
