/**
 * Stand-in for Play Games' Games entry point: the players client gives the player made from the
 * signed-in account, or fails without a network; the games client only takes the view for popups.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public final class Games {
    private Games() {
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(activity, account);
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static final class PlayersClient {
        private final Activity activity;
        private final GoogleSignInAccount account;

        PlayersClient(Activity activity, GoogleSignInAccount account) {
            this.activity = activity;
            this.account = account;
        }

        public Task<Player> getCurrentPlayer() {
            NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                return Tasks.forException(new IOException("Network error"));
            }
            return Tasks.forResult(new Player(account.getId(), account.getDisplayName()));
        }
    }

    public static final class GamesClient {
        GamesClient() {
        }

        /** Nothing pops up here, so the view is not needed. */
        public Task<Void> setViewForPopups(View view) {
            return Tasks.forResult(null);
        }
    }
}
