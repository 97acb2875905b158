/*
 * Process-wide singleton that passes each saved text draft to its registered listeners and keeps
 * the last draft. A listener stays in the list until removeListener is called, and a listener
 * added twice receives each draft twice.
 */
package com.km.textartlibnew.core;

import com.km.textartlibnew.model.TalleTorDraft;

import java.util.ArrayList;

/**
 * One place where the text screens save their drafts and the editors listen for them.
 */
public class TalleTorManager {

    public interface TalleTorListener {
        void onTalleTorReady(TalleTorDraft draft);
    }

    private static final TalleTorManager instance = new TalleTorManager();

    private final ArrayList<TalleTorListener> listeners = new ArrayList<>();
    private TalleTorDraft current;

    public static TalleTorManager getInstance() {
        return instance;
    }

    public void addListener(TalleTorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TalleTorListener listener) {
        listeners.remove(listener);
    }

    /** Keeps the draft as the current one and hands it to every listener. */
    public void saveDraft(TalleTorDraft draft) {
        current = draft;
        // Loops over a copy, so a listener can add or remove listeners during its callback without
        // a ConcurrentModificationException.
        for (TalleTorListener listener : new ArrayList<>(listeners)) {
            listener.onTalleTorReady(draft);
        }
    }

    /** The text sticker of the last saved draft, or null. */
    public TalleTorModel getCurrent() {
        // Returns null when no draft has been saved yet or when the saved draft has no sticker.
        return current == null ? null : current.getSticker();
    }
}
