/*
 * Runs the services that the app's code has started, the way a running device would.
 * runStartedServices drains the application's queue of started-service intents and routes each one
 * by its class: an IntentService gets a fresh instance, AudioCacheService gets the shared cache
 * controller, and AudioService gets a controller that is built on first use. reset must run before
 * each test, because runStartedServices uses cache without a null check.
 */
package com.music.bts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the host's part for the services: Robolectric records a started service; this runs it
 * as Android would, one instance of each long-lived service, and delivers the broadcasts.
 */
final class Host {
    static ServiceController<AudioCacheService> cache;
    static ServiceController<AudioService> audio;

    static void reset() {
        // Built once per reset, so every start within one test reaches the same AudioCacheService
        // instance and its state.
        cache = Robolectric.buildService(AudioCacheService.class).create();
        audio = null;
    }

    /**
     * Each start gets startId 1. Services that other starts launch while the looper idles join the
     * queue and are picked up by the same loop.
     */
    @SuppressWarnings("unchecked")
    static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs pending main-thread work first, because that work may be what starts the services.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            Class<?> service = Class.forName(next.getComponent().getClassName());
            // An intent for any other class, and a cache intent without an action, is taken from
            // the queue and dropped.
            if (IntentService.class.isAssignableFrom(service)) {
                // An IntentService handles exactly one intent here: it is created, handles the
                // intent, then is destroyed.
                Robolectric.buildIntentService((Class<? extends IntentService>) service, next).create().handleIntent().destroy();
            } else if (service == AudioCacheService.class && next.getAction() != null) {
                // Robolectric records a bind as a start too; only a start carries an action.
                cache.withIntent(next).startCommand(0, 1);
            } else if (service == AudioService.class) {
                // Created on the first start and reused afterwards, so later starts reach the same
                // AudioService state.
                if (audio == null) {
                    audio = Robolectric.buildService(AudioService.class).create();
                }
                audio.withIntent(next).startCommand(0, 1);
            }
            // Idling after each service lets its posted work and broadcasts run before the next
            // intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
