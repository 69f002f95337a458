/*
 * Shows one contact's avatar, display name and email. The contact travels through the intent as a
 * JSON string and is rebuilt in onCreate, so createIntent and onCreate must agree on the extra key
 * and on the JSON form.
 */
package com.belrazo.mepsdk.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ContactInfo;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.cover.AvatarCovers;
import com.belrazo.mepsdk.widget.MXCoverView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact's profile: avatar with presence, name and email.
 */
public class ProfileDetailsActivity extends AppCompatActivity {
    private static final String EXTRA_CONTACT = "contact";

    public static Intent createIntent(Context context, ContactInfo contact) {
        // The contact must not be null; it is serialized here because the intent carries it as
        // text.
        return new Intent(context, ProfileDetailsActivity.class).putExtra(EXTRA_CONTACT, contact.toJson().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_profile_details);
        ContactInfo contact;
        try {
            // Malformed JSON becomes an IllegalArgumentException, so the activity fails at
            // creation instead of showing a half-empty profile.
            contact = new ContactInfo(new JSONObject(getIntent().getStringExtra(EXTRA_CONTACT)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        AvatarCovers.loadContactCover((MXCoverView) findViewById(R.id.profile_avatar), contact, true);
        ((TextView) findViewById(R.id.tv_name)).setText(UserNameUtil.getDisplayName(contact));
        ((TextView) findViewById(R.id.tv_email)).setText(contact.getEmail());
    }
}
