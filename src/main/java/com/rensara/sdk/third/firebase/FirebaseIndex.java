/*
 * Registers a piece of app content with Firebase App Indexing and records a view action on it.
 * initIndex stores the title and base URL, takes the article id from the launching VIEW intent,
 * and builds the content URI from the two. onStart updates the index and starts a view action, and
 * onStop ends that action. Both do nothing when there is no article id. Task results are only
 * logged.
 */
package com.rensara.sdk.third.firebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;

public class FirebaseIndex {

    private static final String TAG = "FirebaseIndex";

    private GoogleApiClient mClient;

    //用于构建可为搜索结果建立索引的应用内容,Action对象
    private String mDescription;
    private String mTitle;
    /**
     * Last path segment of the launching VIEW intent's data. While it is null, onStart and onStop
     * do nothing.
     */
    private String articleId;   //FirebaseAppIndex操作标识符

    /**
     * Parsed from the url given to initIndex, and used as the base for APP_URI.
     */
    private Uri BASE_URL;
    private String hostUrl;    //根 URL
    /**
     * Base URL with the article id appended as one more path segment. It serves as both the
     * indexed URL and the view action's URL.
     */
    private String APP_URI;
    /**
     * Scopes the task listeners to this Activity, so the Tasks API removes them when the Activity
     * stops.
     */
    private Activity mActivity;

    private static FirebaseIndex mFirebaseIndex;

    public static FirebaseIndex getInstance() {
        if (mFirebaseIndex == null) {
            mFirebaseIndex = new FirebaseIndex();
        }
        return mFirebaseIndex;
    }

    /**
     * onNewIntent must run before APP_URI is built, because the article id it sets is the appended
     * segment. Since the id only changes on a VIEW intent with data, a later call without one
     * keeps the previous id.
     */
    public void initIndex(String url, String title, Activity activity) {
        mActivity = activity;
        mTitle = title;
        hostUrl = url;
        BASE_URL = Uri.parse(url);
        //引用intent,参数intent
        onNewIntent(activity.getIntent());
        // For example, a base URL whose path ends in "articles" and an id of "42" gives that URL
        // with "/42" added.
        APP_URI = BASE_URL.buildUpon().appendPath(articleId).build().toString();
    }


    /**
     * Only a VIEW action carrying data sets the id. Any other intent leaves the current value
     * unchanged.
     */
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            articleId = data.getLastPathSegment();
        }
    }

    //在创建site对象后更新app index
    public void onStart() {
        if (articleId != null) {
            Indexable article = new Indexable.Builder()
                    .setName(mTitle)
                    .setUrl(APP_URI)
                    .build();
            // 更新
            Task<Void> task = FirebaseAppIndex.getInstance().update(article);
            task.addOnSuccessListener(mActivity,
                    new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "App Indexing API: Successfully added "
                                    + mTitle + " to index");
                        }
                    });

            task.addOnFailureListener(mActivity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "App Indexing API: Failed to add "
                            + mTitle + " to index. " + e.getMessage());
                }
            });


            // Starts a view action built from mTitle and APP_URI. onStop ends an action built from
            // the same two values, so they must not change in between.
            Task<Void> actionTask = FirebaseUserActions.getInstance()
                    .start(Actions.newView(mTitle, APP_URI));
            actionTask.addOnSuccessListener(mActivity,
                    new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "App Indexing API: Successfully started view action on "
                                    + mTitle);
                        }
                    });

            actionTask.addOnFailureListener(mActivity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "App Indexing API: Failed to start view action on "
                            + mTitle + ". " + e.getMessage());
                }
            });

        }
    }

    // 在破坏 site 对象后结束view操作以更新应用索引
    public void onStop() {
        // Uses the same guard as onStart, so an end is only sent when a start could have been.
        if (articleId != null) {
            // If initIndex ran again between onStart and onStop, the title or URI may differ from
            // the ones used to start the action.
            Task<Void> actionTask = FirebaseUserActions.getInstance()
                    .end(Actions.newView(mTitle, APP_URI));
            actionTask.addOnSuccessListener(mActivity,
                    new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "App Indexing API: Successfully ended view action on "
                                    + mTitle);
                        }
                    });

            actionTask.addOnFailureListener(mActivity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "App Indexing API: Failed to end view action on "
                            + mTitle + ". " + e.getMessage());
                }
            });

        }
    }
}
