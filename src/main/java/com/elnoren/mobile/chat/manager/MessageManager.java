package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.chat.MessageSpecies;
import com.gartetor.common.GsonHelper;

/**
 * Keeps the message species (kinds of merged messages, each with its unread and total counts) in
 * the preferences "message_species", one JSON entry per species id, and updates their counts as
 * messages are read or deleted.
 */
public class MessageManager {
    private static final String PREFS_NAME = "message_species";

    private SharedPreferences prefs;

    public MessageManager(Activity activity) {
        this.prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored species, or null when none is stored under the id. */
    public MessageSpecies getMessageSpecies(String speciesId) {
        String json = prefs.getString(speciesId, null);
        if (json == null) {
            return null;
        }
        return GsonHelper.getInstance().fromJson(json, MessageSpecies.class);
    }

    private void saveMessageSpecies(String speciesId, MessageSpecies species) {
        prefs.edit().putString(speciesId, GsonHelper.getInstance().toJson(species)).apply();
    }

    /** One message of the species was read. */
    public void decreaseUnreadCount(String speciesId) {
        MessageSpecies species = getMessageSpecies(speciesId);
        if (species != null && species.getNoRead() > 0) {
            species.setNoRead(species.getNoRead() - 1);
            saveMessageSpecies(speciesId, species);
        }
    }

    /** One message of the species was deleted; an unread one also lowers the unread count. */
    public void onMessageDeleted(String speciesId, boolean isRead) {
        MessageSpecies species = getMessageSpecies(speciesId);
        if (species == null) {
            return;
        }
        if (species.getAllCount() > 0) {
            species.setAllCount(species.getAllCount() - 1);
        }
        if (!isRead && species.getNoRead() > 0) {
            species.setNoRead(species.getNoRead() - 1);
        }
        saveMessageSpecies(speciesId, species);
    }
}
